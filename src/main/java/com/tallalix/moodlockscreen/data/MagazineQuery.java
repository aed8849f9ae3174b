/*
 * Turns provider queries into MagazineItem lists and summary values through the content resolver.
 * A null cursor counts as no rows, so each method returns an empty result instead of failing.
 */
package com.tallalix.moodlockscreen.data;

import android.content.Context;
import android.database.Cursor;

import com.tallalix.moodlockscreen.update.MagazineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads pictures and subscriptions from MagazineProvider.
 */
public final class MagazineQuery {

    private MagazineQuery() {
    }

    /**
     * The liked pictures, in insertion order. Never null, and the caller may add to it.
     */
    public static List<MagazineItem> getLikedPicInfos(Context context) {
        // The "1" is bound as text; the INTEGER affinity of mgznislike converts it, so it matches
        // a stored 1.
        return queryPicInfos(context, "mgznislike = ?", new String[]{"1"});
    }

    /**
     * The pictures of one subscription code, in insertion order.
     */
    public static List<MagazineItem> queryBySubscribeCode(Context context, int code) {
        // A code with no pictures gives an empty list.
        return queryPicInfos(context, "mgzncategory = ?", new String[]{String.valueOf(code)});
    }

    /**
     * "code_version" of each subscribed category joined by ",", code ascending; "" when none.
     */
    public static String getSubscribeVersions(Context context) {
        StringBuilder versions = new StringBuilder();
        // Reads only the rows whose selector is 1.
        Cursor cursor = context.getContentResolver().query(MagazineContract.subscribeUri,
                new String[]{"code", "version"}, "selector = ?", new String[]{"1"}, "code ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (versions.length() > 0) {
                    versions.append(",");
                }
                // Column 0 is code and column 1 is version, in projection order. Rows (3,2) and
                // (5,0) give "3_2,5_0", with a comma before every entry but the first.
                versions.append(cursor.getInt(0)).append("_").append(cursor.getInt(1));
            }
            cursor.close();
        }
        return versions.toString();
    }

    public static int countPicInfos(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(MagazineContract.picInfoUri,
                new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            // Counts every picInfo row, removed ones included, by the cursor's row count.
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private static List<MagazineItem> queryPicInfos(Context context, String selection, String[] selectionArgs) {
        // Columns are read by name through getColumnIndexOrThrow, so projection order does not
        // matter; a missing name throws IllegalArgumentException.
        List<MagazineItem> items = new ArrayList<MagazineItem>();
        Cursor cursor = context.getContentResolver().query(MagazineContract.picInfoUri,
                MagazineContract.picInfoColumns, selection, selectionArgs, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MagazineItem item = new MagazineItem();
                item.setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow("mgznpath")));
                item.setSize(cursor.getString(cursor.getColumnIndexOrThrow("mgznsize")));
                item.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("mgznwidth")));
                item.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("mgznheight")));
                item.setLiked(cursor.getInt(cursor.getColumnIndexOrThrow("mgznislike")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("mgzntitle")));
                item.setCpName(cursor.getString(cursor.getColumnIndexOrThrow("mgzncpname")));
                item.setDownload(cursor.getString(cursor.getColumnIndexOrThrow("mgzndownload")));
                item.setContentUri(cursor.getString(cursor.getColumnIndexOrThrow("mgzncontenturi")));
                item.setPkgName(cursor.getString(cursor.getColumnIndexOrThrow("mgznpkgname")));
                item.setContent(cursor.getString(cursor.getColumnIndexOrThrow("mgzncontent")));
                item.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("mgzncategory")));
                item.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow("thumb_path")));
                // Only 1 reads as removed; any other value, including 0, reads as kept.
                item.setRemoved(cursor.getInt(cursor.getColumnIndexOrThrow("removed")) == 1);
                items.add(item);
            }
            // Closed once read; the items hold values copied out of the cursor.
            cursor.close();
        }
        return items;
    }
}
