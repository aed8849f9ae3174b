/*
 * Unpacks downloaded magazine zip files on a background thread and brings the subscription rows in
 * the content provider in line with them. The caller gives a map from category code to zip path
 * through setZipPaths before execute. decompress then walks the union of codes from the
 * application's setting list and the map loaded by SubscribeSortList. Per code it either unzips,
 * inserts magazines and saves a record, or, for codes only in the loaded map, refreshes magazines
 * and deletes the record. requestCancel sets a volatile flag that is read between codes, and
 * onPostExecute reports the Boolean outcome to the callback and drops the context.
 */
package com.tallalix.moodlockscreen.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.MagazineUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeCompressTask extends AsyncTask {
    private Context context;
    /**
     * Optional receiver of the outcome; clearCallback nulls it so a task still running delivers
     * its result to no one.
     */
    private ResultCallback<Boolean> callback = null;

    /**
     * Must be set before execute; a null or empty map makes decompress return false without
     * unzipping anything.
     */
    private HashMap<Integer, String> zipPaths; // key: code , value : zip path

    /**
     * Written by requestCancel from another thread and read by the background loop, hence
     * volatile. It stops the loop, but unlike AsyncTask.cancel it still lets onPostExecute hand
     * false to the callback.
     */
    private volatile boolean cancelRequested = false;

    public DeCompressTask(Context context) {
        this.context = context;
    }

    public DeCompressTask(Context context, ResultCallback<Boolean> callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void clearCallback() {
        callback = null;
    }

    public final void setZipPaths(HashMap<Integer, String> zipPaths) {
        this.zipPaths = zipPaths;
    }

    public final void requestCancel() {
        this.cancelRequested = true;
    }

    /**
     * Writes the subscription row for one code. A query on the code chooses between update and
     * insert, and either way the row gets selector 1, new_updated 1 and the update entry's
     * version. A missing subscribe item or update entry means no row is written, so a code with no
     * update entry is unzipped but gets no record.
     */
    private void saveResourceRecord(SubscribeItem subscribeItem, AppUpdateInfo updateItem) {
        if (subscribeItem == null || updateItem == null) {
            return;
        }
        if (subscribeItem != null && updateItem != null) {
            ContentValues values = new ContentValues();
            values.put("code", subscribeItem.getCode());
            values.put("name", subscribeItem.getName());
            values.put("downloadurl", subscribeItem.getDownloadUrl());
            values.put("thumb_url", subscribeItem.getThumbUrl());
            values.put("selector", 1);
            values.put("new_updated", 1);
            values.put("version", updateItem.getVersion());

            // The cursor serves only for its row count and is closed on both paths before the
            // write.
            Cursor cursor = context.getContentResolver().query(MagazineContract.subscribeUri,
                    new String[]{"code"},
                    "code = ?",
                    new String[]{subscribeItem.getCode() + ""}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.close();
                context.getContentResolver().update(MagazineContract.subscribeUri, values, "code=" + subscribeItem.getCode(), null);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                context.getContentResolver().insert(MagazineContract.subscribeUri, values);
            }
        }
    }

    /**
     * Returns false when zipPaths is null or empty. It also returns false on the first unzip that
     * throws or after a cancel: codes already handled keep their changes, and the need-decompress
     * flag stays set. On success the flag is cleared and it returns true.
     */
    private boolean decompress() {
        // Extracted folders are made under this base path, named after each zip file without its
        // extension.
        String moodLockPath = AppUtil.getMoodLockPath(context, "Pictures/");
        if (zipPaths != null && (!zipPaths.isEmpty())) {
            List<SubscribeItem> subscribeItemList = LockscreenApplication.instance.getSettingList();
            List<AppUpdateInfo> updatedItemList = LockscreenApplication.instance.getUpdateList();
            // Keyed by code; if two entries share a code, the later one wins, and the same holds
            // for the update map below.
            HashMap<Integer, SubscribeItem> itemMap= new HashMap<Integer, SubscribeItem>(); // key is code
            for (SubscribeItem item : subscribeItemList) {
                itemMap.put(item.getCode(), item);
            }

            HashMap<Integer, AppUpdateInfo> updateItemMap = new HashMap<Integer, AppUpdateInfo>(); // key is code
            for (AppUpdateInfo updItem : updatedItemList) {
                // Update entries are indexed by their category code, as subscription items are.
                updateItemMap.put(updItem.getCode(), updItem);
            }

            // sort list
            SubscribeSortList subscribeSortList = new SubscribeSortList(LockscreenApplication.instance);
            HashMap<Integer, SubscribeItem> subscribeItemMap = subscribeSortList.loadItemMap();

            // integers holds codes from the application's setting list and selItems holds codes
            // from the sort-list map. Visiting their union means a code present in only one of
            // them is still handled.
            Set<Integer> integers = itemMap.keySet();
            Set<Integer> selItems = subscribeItemMap.keySet();
            Set<Integer> ulist = new HashSet<Integer>();
            ulist.addAll(integers);
            ulist.addAll(selItems);

            for (Integer code : ulist) {
                // A cancel stops before the next code; the need-decompress flag stays set.
                if (cancelRequested) return false;
                // Code 1 is skipped before any branch, so it is never unzipped, refreshed or
                // deleted.
                if (code == 1) continue;
                boolean isSelItem = selItems.contains(code);
                boolean isSaveItem = integers.contains(code);

                if (isSelItem) {
                    if (isSaveItem) {
                        String s = zipPaths.get(code);
                        // A code in both sets with no zip path is left untouched and the loop
                        // moves on.
                        if (s==null) {
                            code = subscribeItemMap.get(code).getCode();
                            continue;
                        }
                        // The folder name is the text between the last separator and the last dot,
                        // e.g. "/x/Pictures/abc.zip" gives "abc".
                        String uname = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
                        SubscribeItem subscribeItem = itemMap.get(code);
                        AppUpdateInfo updateItem = updateItemMap.get(code);
                        int subscriId = subscribeItem.getCode();

                        File folderFile = new File(moodLockPath + uname);
                        if (!folderFile.exists()) {
                            folderFile.mkdirs();
                        }
                        // Magazines already stored for the code are refreshed before the archive
                        // is extracted. The unzipped files are then inserted under the same code
                        // and folder name.
                        MagazineUtils.refreshMagazines(context, subscriId);
                        List<File> maglist=null;
                        try {
                            maglist = MagazineUtils.unzip(new File(s), folderFile.getAbsolutePath()); // from .zip to folder
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed unzip ends the whole run here, so later codes are not
                            // processed and markPendingUpdate is not called.
                            return false;
                        }
                        MagazineUtils.insertMagazines(context, subscriId, uname, maglist);
                        saveResourceRecord(subscribeItem, updateItem);
                    } else {
                        // Code only in the sort-list map: its magazines are refreshed and its
                        // subscription row is deleted, with nothing unzipped.
                        SubscribeItem subItem = subscribeItemMap.get(code);
                        int subscrid = subItem.getCode();
                        MagazineUtils.refreshMagazines(context, subscrid);
                        context.getContentResolver().delete(MagazineContract.subscribeUri, "code=" + code, null);
                    }
                } else {
                    // Code only in the setting list: the same unzip, insert and save steps as
                    // above, skipped when no zip path was given.
                    if (isSaveItem) {
                        String s = zipPaths.get(code);
                        if (s==null) continue;
                        String uname = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
                        SubscribeItem subscribeItem = itemMap.get(code);
                        AppUpdateInfo updateItem = updateItemMap.get(code);
                        int subscrid = subscribeItem.getCode();
                        File folderFile = new File(moodLockPath + uname);
                        if (!folderFile.exists()) {
                            folderFile.mkdirs();
                        }
                        MagazineUtils.refreshMagazines(context, subscrid);
                        List<File> maglist = null;
                        try {
                            maglist = MagazineUtils.unzip(new File(s), folderFile.getAbsolutePath()); // from .zip to folder
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        MagazineUtils.insertMagazines(context, subscrid, uname, maglist);
                        saveResourceRecord(subscribeItem, updateItem);
                    }
                }
            }
            // Reached only when every code was processed with no cancel and no unzip failure.
            LockscreenApplication.instance.markPendingUpdate();
            SettingsPrefs.setNeedDecompress(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decompress();
    }

    @Override
    protected void onPostExecute(Object object) {
        // decompress returns a boolean, so the boxed Boolean serves as both the success flag and
        // the data given to the callback.
        Boolean result = (Boolean) object;
        super.onPostExecute(result);
        // The callback is skipped for a task cancelled through AsyncTask.cancel, but not for one
        // stopped by requestCancel.
        if (callback != null && !this.isCancelled()) {
            callback.onResult(result, result);
        }
        // Releasing the context after delivery stops the finished task from holding it; the task
        // cannot run again anyway, since an AsyncTask executes only once.
        context = null;
    }
}
