/*
 * Keeps the list of update zip entries in memory and mirrors it to the zip info table through the
 * content resolver. loadFromDatabase replaces the list with the rows in ascending code order.
 * saveToDatabase deletes every row, inserts the given entries and then adopts that list. The
 * getter and setter hand the same list reference to and from callers.
 */
package com.tallalix.moodlockscreen.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tallalix.moodlockscreen.data.MagazineContract;

import java.util.ArrayList;
import java.util.List;

public class UpdateZipList {

    private ContentResolver resolver;
    /**
     * Starts as an empty list; it only becomes null if saveToDatabase or setZipItems is given
     * null.
     */
    private List<AppUpdateInfo> zipItems = new ArrayList<>();

    public UpdateZipList(Context context) {
        resolver = context.getContentResolver();
    }

    public final void loadFromDatabase() {
        Cursor c = resolver.query(MagazineContract.zipInfoUri, null, null, null, "code ASC");

        // With no cursor or no rows the current list is kept, not cleared, e.g. an empty table
        // leaves the previously loaded items in place.
        if (c != null && c.getCount() > 0) {
            zipItems.clear();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                AppUpdateInfo zip = new AppUpdateInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so
                // these names must match the ones written in saveToDatabase.
                zip.setCode(c.getInt(c.getColumnIndexOrThrow("code")));
                zip.setTitle(c.getString(c.getColumnIndexOrThrow("name")));
                zip.setTypeName(c.getString(c.getColumnIndexOrThrow("codename")));
                zip.setPreviewUrl(c.getString(c.getColumnIndexOrThrow("previewurl")));
                zip.setUrl(c.getString(c.getColumnIndexOrThrow("zipurl")));
                zip.setZipSize(c.getString(c.getColumnIndexOrThrow("zipsize")));
                zip.setZipCount(c.getInt(c.getColumnIndexOrThrow("zipcount")));
                zip.setMd5(c.getString(c.getColumnIndexOrThrow("zipmd5")));
                zip.setBrief(c.getString(c.getColumnIndexOrThrow("brief")));
                zip.setSource(c.getString(c.getColumnIndexOrThrow("detail")));
                zip.setDownloadCount(c.getString(c.getColumnIndexOrThrow("downloadcount")));
                zip.setModifyTime(c.getString(c.getColumnIndexOrThrow("modifytime")));
                zip.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
                zipItems.add(zip);
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
    }

    public final void saveToDatabase(List<AppUpdateInfo> zipItems) {
        // Every existing row is deleted first, so a null or empty list leaves the table empty.
        resolver.delete(MagazineContract.zipInfoUri, null, null);
        if (zipItems != null && !zipItems.isEmpty() && zipItems.size() != 0) {
            for (int i = 0; i < zipItems.size(); i++) {
                AppUpdateInfo appUpdateInfo = zipItems.get(i);

                ContentValues values = new ContentValues();
                values.put("code", appUpdateInfo.getCode());
                values.put("name", appUpdateInfo.getTitle());
                values.put("codename", appUpdateInfo.getTypeName());
                values.put("previewurl", appUpdateInfo.getPreviewUrl());
                values.put("zipurl", appUpdateInfo.getUrl());
                values.put("zipsize", appUpdateInfo.getZipSize());
                values.put("zipcount", appUpdateInfo.getZipCount());
                values.put("zipmd5", appUpdateInfo.getMd5());
                values.put("brief", appUpdateInfo.getBrief());
                values.put("detail", appUpdateInfo.getSource());
                values.put("downloadcount", appUpdateInfo.getDownloadCount());
                values.put("modifytime", appUpdateInfo.getModifyTime());
                values.put("version", appUpdateInfo.getVersion());

                resolver.insert(MagazineContract.zipInfoUri, values);
            }
        }
        // The caller's list is kept by reference, so later changes to it show through getZipItems
        // but are not written to the table.
        this.zipItems = zipItems;
    }

    public final List<AppUpdateInfo> getZipItems() {
        return zipItems;
    }

    public final void setZipItems(List<AppUpdateInfo> zipItems) {
        this.zipItems = zipItems;
    }
}
