/*
 * Maps a cache key to the 32-character lowercase hex of the MD5 digest of its UTF-8 bytes, and
 * falls back to the key itself if either is unavailable.
 */
package com.tallalix.moodlockscreen.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a memory-cache key into the disk-cache key: the key's MD5 in hex, short and stable.
 */
final class CacheKeys {

    private CacheKeys() {
    }

    static String diskKey(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                // %02x gives two digits per byte, negative bytes included: byte -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return key;
        } catch (java.io.UnsupportedEncodingException e) {
            return key;
        }
    }
}
