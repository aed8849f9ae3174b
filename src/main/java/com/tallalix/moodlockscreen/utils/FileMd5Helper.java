/*
 * Computes a file's MD5 as a 32-character lowercase hex string, reading the file in 1 KB chunks
 * into one MessageDigest shared by the whole class.
 */
package com.tallalix.moodlockscreen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Helper {

    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(FileMd5Helper.class.getName() + "init error");
            e.printStackTrace();
        }
    }

    /**
     * synchronized because the static digest holds state between reset and digest; concurrent
     * calls would mix their bytes.
     */
    public static synchronized String computeFileMd5(File file) throws IOException {
        digest.reset();
        InputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int numRead = 0;
        try {
            // read returns -1 at end of file, which ends the loop; the stream is closed even if
            // reading throws.
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
        } finally {
            fis.close();
        }
        byte[] bytes = digest.digest();
        return toHex(bytes, bytes.length);
    }

    private static String toHex(byte[] bytes, int digestLen) {
        StringBuffer sb = new StringBuffer(digestLen * 2);
        for (int i = 0; i < digestLen; ++i) {
            // Each byte becomes two digits, high nibble first: 0xA7 gives 'a' then '7'.
            char high = hexDigits[(bytes[i] & 0xf0) >> 4];
            char low = hexDigits[(bytes[i] & 0xf)];
            sb.append(high).append(low);
        }

        return sb.toString();

    }
}
