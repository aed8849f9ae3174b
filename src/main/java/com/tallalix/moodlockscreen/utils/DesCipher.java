/*
 * Encrypts and decrypts byte arrays with DES in ECB mode without cipher padding; encrypt appends
 * zero bytes itself to reach a whole number of 8-byte blocks, and decrypt returns every decrypted
 * byte, trailing zeros included.
 */
package com.tallalix.moodlockscreen.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Utility class to enable encrypting data using DES algorithm When decrypting, client is reponsible
 * for the size of the input data
 */
public final class DesCipher {

    /**
     * Encrypt the data using DES algorithm with the specified key
     * 
     * @param pData
     *            —raw data
     * @param pKey
     *            —key to be used to encrypt
     * @return byte []
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encrypt(byte[] pData, byte[] pKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The pad is always 1 to 8 bytes: 13 input bytes get 3 zeros to make 16, while 16 bytes
        // get a full 8 more to make 24, so even aligned input grows.
        byte[] pad = new byte[8 - (pData.length % 8)];
        for (int i = 0; i < pad.length; i++) {
            // use 0 as padding element
            pad[i] = 0;

        }

        byte[] inputData;
        if (pData == null) {
            inputData = pad.clone();
        } else {
            inputData = new byte[pData.length + pad.length];

            System.arraycopy(pData, 0, inputData, 0, pData.length);
            System.arraycopy(pad, 0, inputData, pData.length, pad.length);
        }

        // DESKeySpec reads the first 8 bytes of pKey and throws InvalidKeyException if fewer are
        // given.
        DESKeySpec desKeySpec = new DESKeySpec(pKey);

        SecretKeyFactory keyFactor = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactor.generateSecret(desKeySpec);

        // NoPadding leaves block alignment to the caller, which is why the zeros are added above.
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] encryptedData = cipher.doFinal(inputData);

        return encryptedData;
    }

    /**
     * Decrypt the data using DES algorithm with the specified key
     * 
     * @param pData
     *            —encrypted data
     * @param pKey
     *            —key to be used to decrypt
     * @return byte []
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decrypt(byte[] pData, byte[] pKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key must match the one used to encrypt, and pData must be a multiple of 8 bytes or
        // doFinal throws IllegalBlockSizeException.
        DESKeySpec desKeySpec = new DESKeySpec(pKey);
        SecretKeyFactory keyFactor = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactor.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The zero padding from encrypt is not removed here, so a 13-byte plaintext comes back as
        // 16 bytes and the caller has to trim it.
        byte[] decryptedData = cipher.doFinal(pData);

        return decryptedData;

    }
}
