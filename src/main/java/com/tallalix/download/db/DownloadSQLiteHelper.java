/*
 * Owns the single SQLite helper for the download database file at schema version 1, and creates
 * the DOWNLOAD_INFO table on first open. getInstance lazily builds one shared instance with
 * double-checked locking. getDatabase hands out a writable database and reopens it whenever the
 * cached handle is missing or closed.
 */
package com.tallalix.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadSQLiteHelper extends SQLiteOpenHelper {
    private final String tag = "DownloadDBHelper";
    private Context contexts;
    private SQLiteDatabase database;
    private static DownloadSQLiteHelper instance = null;

    private DownloadSQLiteHelper(Context context) {
        super(context, "DownloadManager.db3", null, 1);
        this.contexts = context;
    }

    public static DownloadSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadSQLiteHelper.class) {
                if (instance == null) {
                    // Keeps the application context, not the caller's, so the long-lived singleton
                    // does not hold on to the caller's context.
                    instance = new DownloadSQLiteHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final SQLiteDatabase getDatabase() {
        if ((this.database == null) || (!this.database.isOpen())) {
            this.database = instance.getWritableDatabase();
        }
        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // The columns have no primary key or unique constraint, so distinct IDs depend on
            // DownloadDao.getNextId; DESTINATION, URL and NAME reject nulls.
            db.execSQL("CREATE TABLE IF NOT EXISTS DOWNLOAD_INFO (ID INTEGER NOT NULL,DESTINATION TEXT NOT NULL,URL TEXT NOT NULL,SIZE INTEGER,DOWNLOADED_SIZE INTEGER,NAME TEXT NOT NULL,STATUS INTEGER,START_TIME INTEGER);");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(tag, "SQLException", e);
        } finally {
            // Runs whether or not the SQL succeeded; without setTransactionSuccessful, the CREATE
            // is rolled back.
            db.endTransaction();
            this.contexts = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
