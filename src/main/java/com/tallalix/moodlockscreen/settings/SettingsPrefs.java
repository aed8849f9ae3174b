/*
 * Wraps the "Session" shared preferences file in static getters and setters for the app's update,
 * download, magazine and lock-screen flags, dates and counters. The preferences object is a static
 * field assigned only by the private constructor, which runs on the first getInstance(Context)
 * call. Every static accessor reads that field, so getInstance(Context) must be called before any
 * of them or they throw a NullPointerException. Each setter opens an editor, writes one key and
 * commits. Getters fall back to fixed defaults when a key was never written.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class SettingsPrefs {

    /*Init*/
    private static SettingsPrefs instance = null;
    /**
     * Shared by all static accessors; null until the first instance is built.
     */
    private static SharedPreferences preferences = null;

    private SettingsPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    public static SettingsPrefs getInstance() {
        // Returns null until getInstance(Context) has run once.
        return instance;
    }

    /**
     * Double-checked creation: only the first call builds the instance, and contexts passed to
     * later calls are ignored.
     */
    public static SettingsPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsPrefs.class) {
                if (instance == null) {
                    instance = new SettingsPrefs(context);
                }
            }
        }
        return instance;
    }

    /*Boolean*/
    public static void setNewAvailable(boolean newAvailable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("new_available", newAvailable);
        // commit() writes synchronously on the calling thread. Its boolean result is not checked
        // here or in the other setters.
        editor.commit();
    }

    public static void setNewVersionAvailable(boolean available) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("new_version_available", available);
        editor.commit();
    }

    public static void setBackgroundUpdating(boolean doing) {
        SharedPreferences.Editor editor = preferences.edit();
        // The key contains spaces, so the getter must use exactly the same string; the same holds
        // for the auto-update date and remaining-count keys.
        editor.putBoolean("is background updating", doing);
        editor.commit();
    }

    public static void setAutoChange(boolean autoChange) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_change", autoChange);
        editor.commit();
    }

    public static void setCurrentResBuiltin(boolean currentResBuiltin) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_current_res_builtin", currentResBuiltin);
        editor.commit();
    }

    public static void setZipHasUpdated(boolean zipUpdated) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("zip_has_updated", zipUpdated);
        editor.commit();
    }

    public static boolean isNewAvailable() {
        // new_available is a separate key from new_version_available, and each has its own setter
        // and getter.
        return preferences.getBoolean("new_available", false);
    }

    public static void clearFirstStart() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_start", false);
        editor.commit();
    }

    public static boolean isFirstStart() {
        // Defaults to true, so a fresh install reports a first start until clearFirstStart writes
        // false.
        return preferences.getBoolean("is_first_start", true);
    }

    public static boolean isCurrentResBuiltin() {
        return preferences.getBoolean("is_current_res_builtin", false);
    }

    public static boolean isBackgroundUpdating() {
        return preferences.getBoolean("is background updating", false);
    }

    public static boolean isAutoChange() {
        // Automatic changing is on by default when never set.
        return preferences.getBoolean("auto_change", true);
    }

    public static boolean isNewVersionAvailable() {
        // SettingsClickListener reads this before a manual check and resets it to false.
        return preferences.getBoolean("new_version_available", false);
    }

    /**
     * set the magazine settings modified flag.
     */
    public static void setModifiedSubscribe(boolean modified) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("modified_subscribe", modified);
        editor.commit();
    }

    public static boolean isModifiedSubscribe() {
        return preferences.getBoolean("modified_subscribe", false);
    }

    public static void setCurrentMagazineName(String magazineName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("current_magazine_name", magazineName);
        editor.commit();
    }

    public static String getCurrentMagazineName() {
        // Returns null when no magazine name has been stored.
        return preferences.getString("current_magazine_name", null);
    }

    public static void setLockscreenServiceState(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lockscreen_service_state", state);
        editor.commit();
    }

    public static boolean isLockscreenServiceState() {
        // Defaults to true, so the lock-screen service counts as on until set otherwise.
        return preferences.getBoolean("lockscreen_service_state", true);
    }

    public static void setDownloading(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_downloading", value);
        editor.commit();
    }

    public static boolean isDownloading() {
        return preferences.getBoolean("is_downloading", false);
    }

    /**
     * Nothing writes this flag yet, so background checks stay enabled.
     */
    public static boolean isUpdateDisabled() {
        return preferences.getBoolean("update_disabled", false);
    }

    public static void setSubscribeVisited(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("subscribe_visited", value);
        editor.commit();
    }

    public static void setSyncEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sync_enabled", value);
        editor.commit();
    }

    public static void setUpdateChecked(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("update_checked", value);
        editor.commit();
    }

    public static void setUpdateFailed(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("update_failed", value);
        editor.commit();
    }

    public static void setDialogShown(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dialog_shown", value);
        editor.commit();
    }

    public static void setNeedDecompress(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_decompress", value);
        editor.commit();
    }

    /*Date*/

    public static void setLastUpdateDate(Date updateDate) {
        // updateDate must not be null; it is stored as epoch milliseconds.
        long date = updateDate.getTime();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_update_date", date);
        editor.commit();
    }

    public static void setAutoUpdateDate(Date updateDate) {
        long date = updateDate.getTime();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("auto update date", date);
        editor.commit();
    }

    public static void setLastBgAutoUpdate(Date updateDate) {
        long date = updateDate.getTime();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_bg_auto_update", date);
        editor.commit();
    }

    public static Date getLastUpdateDate() {
        long defDate = System.currentTimeMillis();
        // A never-written date reads as the current time, so a first call returns roughly now
        // rather than an old date.
        long date = preferences.getLong("last_update_date", defDate);
        return new Date(date);
    }

    public static void setZipLastUpdateTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("zip_last_update_time", time);
        editor.commit();
    }

    public static Long getAutoUpdateDate() {
        // Returns -1 when the key was never written; the long is boxed into a Long.
        return preferences.getLong("auto update date", -1);
    }

    public static Long getLastBgAutoUpdate() {
        // Uses the same -1 default as getAutoUpdateDate.
        return preferences.getLong("last_bg_auto_update", -1);
    }

    /*Integer*/
    public static void setUpdatePlan(int updatePlan) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("update_plan", updatePlan);
        editor.commit();
    }

    public static void setAutoUpdateRemain(int remain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("auto update remain", remain);
        editor.commit();
    }

    public static void setBgAutoUpdateRemain(int remain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bg auto update remain", remain);
        editor.commit();
    }

    public static int getUpdatePlan() {
        // Defaults to plan index 1. SettingsItemSelectListener stores the dialog index here and
        // uses that index to pick the summary label.
        return preferences.getInt("update_plan", 1);
    }

    public static int getAutoUpdateRemain() {
        // The count defaults to 4 here and to 3 for the background variant.
        return preferences.getInt("auto update remain", 4);
    }

    public static int getBgAutoUpdateRemain() {
        return preferences.getInt("bg auto update remain", 3);
    }

    public static void setUpdateCount(int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("update_count", count);
        editor.commit();
    }

    /*String*/
    public static void setAppVersion(String appVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("app_version", appVersion);
        editor.commit();
    }


    public static String getAppVersion() {
        // Falls back to "V1.0" when no version was saved.
        return preferences.getString("app_version", "V1.0");
    }

}
