/*
 * Maps each resolver call onto the magazine database. table() checks the Uri's last path segment
 * against the four table names, and the call then passes to SQLiteDatabase unchanged.
 */
package com.tallalix.moodlockscreen.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the tables of MagazineContract: the table is the Uri's one path segment, and the
 * callers' selections, arguments and sort orders pass through as they are.
 */
public class MagazineProvider extends ContentProvider {
    private MagazineDatabase database;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; the first getReadableDatabase() or
        // getWritableDatabase() call does.
        database = new MagazineDatabase(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // Only the last segment counts, so an id Uri such as .../picInfo/7 yields "7" and is
        // rejected.
        String table = uri.getLastPathSegment();
        if (!"picInfo".equals(table) && !"subscribe".equals(table) && !"download".equals(table)
                && !"zipInfo".equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insert(table(uri), null, values);
        // SQLite's insert returns -1 on failure, which gives null here. Otherwise the new row id
        // is appended, as in .../picInfo/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed.
        return database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    /**
     * A null selection deletes every row of the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.tallalix." + table(uri);
    }
}
