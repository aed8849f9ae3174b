/*
 * Gathers static helpers for the update code. They read and write two update records in the
 * private "AppUpdate" preferences, locate the update folder on external storage, and read package,
 * network and manifest details. The preference writers commit synchronously, so a written value is
 * readable once the call returns. The found-update record and the APK record live under separate
 * keys and are written independently.
 */
package com.tallalix.moodlockscreen.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Package and network facts for the app-update request, the folder of the downloaded APK, and the
 * stored self-update state in the "AppUpdate" shared preferences.
 */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);
    }

    /**
     * The update found by the last version check, or null when none is stored.
     */
    public static UpdateInfo getUpdateInfo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // "url" alone marks a stored record; other keys may remain after saveUpdateInfo(null), yet
        // the record then reads as absent.
        if (!preferences.contains("url")) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        // The key-to-field pairing here must match saveUpdateInfo exactly, since each value is
        // read back under the key it was written with, not under a key named after its field.
        info.fileUrl = preferences.getString("versionName", null);
        info.title = preferences.getString("url", null);
        info.policy = preferences.getInt("versionCode", 0);
        info.md5 = preferences.getString("path", null);
        info.version = preferences.getInt("size", 0);
        info.content = preferences.getString("checksum", null);
        return info;
    }

    /**
     * Stores the update the version check found; null forgets the last one.
     */
    public static void saveUpdateInfo(Context context, UpdateInfo info) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (info == null) {
            // Only the marker key is removed; that is enough for getUpdateInfo to return null.
            editor.remove("url");
        } else {
            editor.putString("versionName", info.fileUrl).putString("url", info.title)
                    .putInt("versionCode", info.policy).putString("path", info.md5)
                    .putInt("size", info.version).putString("checksum", info.content);
        }
        // commit writes before returning, so a read right after sees the change; its success
        // result is not checked.
        editor.commit();
    }

    /**
     * Records when a found update was last handled.
     */
    public static void saveUpdateState(Context context) {
        getPreferences(context).edit().putLong("handled_time", System.currentTimeMillis()).commit();
    }

    /**
     * Stores the APK record in the form that UpdateApkFile(String) reads back.
     */
    public static void saveUpdateInfo(Context context, UpdateApkFile apkFile) {
        // Fields are joined by commas in a fixed order; for example status 4, name "a", url "u",
        // zipCount 1, version 12 and size 2048 give "4,a,u,1,12,2048".
        String value = apkFile.status + "," + apkFile.name + "," + apkFile.url + "," + apkFile.zipCount + ","
                + apkFile.version + "," + apkFile.size;
        getPreferences(context).edit().putString("apk_file", value).commit();
    }

    /**
     * The stored APK record, or null when none is stored.
     */
    public static UpdateApkFile getUpdateApkFile(Context context) {
        String value = getPreferences(context).getString("apk_file", null);
        return value == null ? null : new UpdateApkFile(value);
    }

    public static String getUpdateDir() {
        // The folder is only named here; neither getUpdateFile nor getFileLength creates it.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + ".MoodLockScreen"
                + File.separator + "Update";
    }

    public static File getUpdateFile(String fileName) {
        return new File(getUpdateDir(), fileName);
    }

    public static long getFileLength(String fileName) {
        // File.length gives 0 when the file does not exist, so a missing download reads as length
        // 0.
        return getUpdateFile(fileName).length();
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that is not installed yields null, so callers must check the result.
            return null;
        }
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE", ...), or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both give "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * A manifest meta-data value of the application, or null.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString gives null when the key is absent or holds a non-string value, such
            // as a number in the manifest.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void log(String tag, String method, String msg) {
        // The three log helpers differ only in level: verbose here, info and debug below, each
        // written as "method: msg" under the tag.
        Log.v(tag, method + ": " + msg);
    }

    public static void logInfo(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void logDebug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }
}
