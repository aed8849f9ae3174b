/*
 * Static helpers used across the app: URL encoding, status bar tinting, a single reused toast,
 * paths and folders under a hidden .MoodLockScreen directory on external storage, bitmap saving,
 * recursive deletion, and queries for running services, screen size, network state and version
 * name. Every storage helper goes through getExternalStoragePath, so each one yields null or
 * false, or does nothing, when storage is not mounted or write permission is missing.
 */
package com.tallalix.moodlockscreen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tallalix.moodlockscreen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class
 */
public final class AppUtil {

    /**
     * Shared by all showToast calls, so a new message replaces the text of the existing toast
     * instead of queueing another one; it keeps the context passed on the first call.
     */
    public static Toast toast = null;

    /**
     * fix url, convert some '%' character to '/' and ':'
     * 
     * @param url
     * @return
     */
    public static String encodeUrl(String url) {
        String ret = null;
        try {
            ret = URLEncoder.encode(url, "utf-8");
            ret = ret.replace("%2F", "/");
            ret = ret.replace("%3A", ":");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设置状态栏格式
     * 
     * @param activity
     *            需要设置的Activity
     * @param target
     *            需要应用外补丁的View，一般设置为Activity内容的根布
     */
    public static void setStatusBarTint(Activity activity, View target) {
        // Translucent status exists only from KitKat, so older versions skip the flag but still
        // create the tint managers below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);

        // This second manager applies the red tint colour; the first is used only to read the
        // status bar height for the padding.
        SystemBarTintManager colorTintManager = new SystemBarTintManager(activity);
        colorTintManager.setStatusBarTintEnabled(true);
        colorTintManager.setStatusBarTintColor(activity.getResources().getColor(R.color.title_red));

        if (target != null) {
            // Top padding equal to the status bar height keeps the target's content from being
            // drawn under the translucent bar.
            target.setPadding(0, tintManager.getConfig().getStatusBarHeight(), 0, 0);
        }

    }

    /**
     * 弹出toast
     */
    public static void showToast(Context context, String msg, int showlong) {

        if (null == toast) {
            toast = Toast.makeText(context, msg, showlong);
        } else {
            toast.setText(msg);
            toast.setDuration(showlong);
        }

        toast.show();
    }

    public static String getMoodLockPath(Context context, String subDirName) {
        String path = getExternalStoragePath(context);
        if (path != null) {
            // Only these three names pick a subfolder; any other value, including a misspelled
            // one, yields the .MoodLockScreen root. With '/' as separator the result holds a
            // doubled slash, e.g. root + "/.MoodLockScreen//Cache/", which File treats as one.
            if (subDirName.equals("MyFavourity/")) {
                path += (File.separator + ".MoodLockScreen/" + File.separator + "MyFavourity/");
            } else if (subDirName.equals("Cache/")) {
                path += (File.separator + ".MoodLockScreen/" + File.separator + "Cache/");
            } else if (subDirName.equals("Pictures/")) {
                path += (File.separator + ".MoodLockScreen/" + File.separator + "Pictures/");
            } else {
                path += (File.separator + ".MoodLockScreen/");
            }
        }

        return path;
    }

    /**
     * Any existing file is deleted first, then the bitmap is written as JPEG at quality 100; I/O
     * errors are only printed, so the caller cannot tell whether the save succeeded.
     */
    public static void saveBitmap(Bitmap bm, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete removes only
     * empty directories. Failed deletes are ignored.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] allContents = fileOrDirectory.listFiles();
            if (allContents != null && allContents.length != 0) {
                for (int i = 0; i < allContents.length; i++) {
                    deleteRecursive(allContents[i]);
                }
                fileOrDirectory.delete();
            }else {
                fileOrDirectory.delete();
            }
        }
    }

    public static boolean createAppDirs(Context context) {
        // result reports only that storage was usable, not that every mkdirs call succeeded.
        boolean result = false;
        String sdCardPath = AppUtil.getExternalStoragePath(context);
        if (sdCardPath != null) {

            File folder = new File(sdCardPath + File.separator + ".MoodLockScreen/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            folder = new File(sdCardPath + File.separator + ".MoodLockScreen/" + File.separator
                    + "MyFavourity/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            folder = new File(sdCardPath + File.separator + ".MoodLockScreen/" + File.separator
                    + "Pictures/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            folder = new File(sdCardPath + File.separator + ".MoodLockScreen/" + File.separator
                    + "Cache/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            result = true;
        }
        return result;
    }

    /**
     * Return true if the specified string contains a Chinese character.
     *
     * @param s
     */
    public static boolean containsChinese(CharSequence s) {
        // The range covers the CJK Unified Ideographs from U+4E00 to U+9FA5; find succeeds on the
        // first such character anywhere in s, so "abc中" gives true.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }

    public static String getFavoritePath(Context context){
        String path = getMoodLockPath(context, "Pictures/");
        if (path != null) {
            // Favorite/ sits inside Pictures/ and is not made by createAppDirs, so callers must
            // create it before writing there.
            path = path + "Favorite/";
        }
        return path;
    }

    public static void clearDirectory(Context context, String subDirName) {
        String path = getExternalStoragePath(context);
        if (path != null) {
            // Unlike getMoodLockPath, an unrecognised name is not mapped to the root but used as a
            // literal path. Only the folder's contents are deleted; the folder itself stays.
            if (subDirName.equals("MyFavourity/")) {
                subDirName = path + File.separator + ".MoodLockScreen/" + File.separator + "MyFavourity/";
            } else if (subDirName.equals("Cache/")) {
                subDirName = path + File.separator + ".MoodLockScreen/" + File.separator + "Cache/";
            } else if (subDirName.equals("Pictures/")) {
                subDirName = path + File.separator + ".MoodLockScreen/" + File.separator + "Pictures/";
            }
            File appDir = new File(subDirName);
            if (appDir.isDirectory()) {
                File[] files = appDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
        }
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Integer.MAX_VALUE asks for every running service; className must be the fully
            // qualified class name, since it is compared with equals.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception during the query is reported as not running.
            isRunning = false;
        }

        return isRunning;
    }

    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Index 0 is the width and index 1 the height of the default display in pixels, for the
        // current orientation.
        int[] size = { outMetrics.widthPixels, outMetrics.heightPixels };
        return size;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        // A null context or no active network gives false; isAvailable reports whether
        // connectivity is possible, not that a connection is established.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                available = info.isAvailable();
            }
        }

        return available;
    }

    public static String getVersionName(Context context) {
        // Stays null when the package lookup fails.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Get the path which is the root directory of the SD card. If the SD Card is not mounted or
     * the write permission is missing, return null
     * 
     * @return the path where is root directory of the SD card; null otherwise
     */
    private static String getExternalStoragePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return null;
        }
    }

}
