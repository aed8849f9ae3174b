/*
 * Detects Samsung devices running API 19 or lower; the brand is lowercased so any capitalisation
 * of the name matches.
 */
package com.tallalix.moodlockscreen.utils;

import android.os.Build;

public final class SamsungLegacyDetector {

    /**
     * Indicate if we're running on a Samsung device with API level 19 or lower.
     */
    public static boolean isSamsungLegacy() {
        String deviceBrand = Build.BRAND.toLowerCase();
        return deviceBrand.contains("samsung") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
