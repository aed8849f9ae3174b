package com.tallalix.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.tallalix.download.LogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw access to DOWNLOAD_INFO. Without a database every method logs and returns a neutral value:
 * 0, false, -1 or null.
 */
public final class DownloadDao {
    private SQLiteDatabase database;

    public DownloadDao(SQLiteDatabase paramSQLiteDatabase) {
        this.database = paramSQLiteDatabase;
    }

    public final int clearAll() {
        int i = 0;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            // Each delete also appends a line through LogWriter.
            LogWriter.writeLog("... devuser  Download   64 ");
            i = this.database.delete("DOWNLOAD_INFO", null, null);
        }
        return i;
    }

    public final int deleteById(int paramInt) {
        int i = 0;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            LogWriter.writeLog("... devuser  Download   54");
            // Returns the number of rows removed. ID is not unique in the schema, so every row
            // with this id is deleted.
            i = this.database.delete("DOWNLOAD_INFO", "ID = ?", new String[]{""
                    + paramInt});
        }
        return i;
    }

    public final void updateById(int paramInt, ContentValues paramContentValues) {
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            // The count of updated rows is discarded, and an id with no row changes nothing.
            this.database.update("DOWNLOAD_INFO", paramContentValues, "ID = ?", new String[]{""
                    + paramInt});
        }
    }

    public final boolean insert(DownloadRecord downloadRecord) {
        boolean isInsertSuccessfully = false;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            SQLiteDatabase sQLiteDatabase = this.database;
            ContentValues contentValues = new ContentValues();
            contentValues.put("ID", Integer.valueOf(downloadRecord.getId()));
            contentValues.put("DESTINATION", downloadRecord.getDestination());
            contentValues.put("URL", downloadRecord.getUrl());
            contentValues.put("NAME", downloadRecord.getName());
            contentValues.put("SIZE", Long.valueOf(downloadRecord.getSize()));
            contentValues.put("DOWNLOADED_SIZE", Long.valueOf(downloadRecord.getDownloadedSize()));
            contentValues.put("STATUS", Integer.valueOf(downloadRecord.getStatus()));
            contentValues.put("START_TIME", Long.valueOf(downloadRecord.getStartTime()));
            // insert returns -1 instead of throwing, for example when DESTINATION, URL or NAME,
            // which are NOT NULL, receives null. The "ID" null-column argument only matters for
            // empty values, which this method never passes.
            long l = sQLiteDatabase.insert("DOWNLOAD_INFO", "ID", contentValues);
            if (l == -1L) {
                Log.e("DownloadDao", "insert fail!");
            } else {
                isInsertSuccessfully = true;
            }
        }
        return isInsertSuccessfully;
    }

    /**
     * Takes the id just below the smallest one, or one past the largest when the smallest is 1. A
     * smallest id of 3 gives 2; ids {1, 4} give 5; ids {1, 3} give 4, not 2; an empty table gives
     * 1. Returns -1 if the query throws.
     */
    public final int getNextId() {
        int id = -1;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            String sql = "SELECT CASE WHEN A.ID > 1 THEN A.ID - 1 ELSE B.ID +1 END AS ID";
            sql = sql + " FROM DOWNLOAD_INFO A,(SELECT ID FROM DOWNLOAD_INFO ORDER BY ID DESC LIMIT 1) B";
            sql = sql + " ORDER BY a.ID ASC LIMIT 1;";
            Cursor c = null;
            try {
                c = this.database.rawQuery(sql, null);
                if ((c != null) && (c.getCount() > 0)) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("ID"));
                } else {
                    id = 1;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return id;
    }

    /**
     * Returns null when no row matches, and reads only the first matching row.
     */
    public final DownloadRecord getById(int id) {
        DownloadRecord t = null;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            Cursor c = this.database.query("DOWNLOAD_INFO", null, "ID = ?", new String[]{id
                    + ""}, null, null, null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                t = new DownloadRecord();
                t.setId(c.getInt(c.getColumnIndex("ID")));
                t.setDestination(c.getString(c.getColumnIndex("DESTINATION")));
                t.setName(c.getString(c.getColumnIndex("NAME")));
                t.setUrl(c.getString(c.getColumnIndex("URL")));
                t.setSize(c.getLong(c.getColumnIndex("SIZE")));
                t.setStatus(c.getInt(c.getColumnIndex("STATUS")));
                t.setDownloadedSize(c.getLong(c.getColumnIndex("DOWNLOADED_SIZE")));
                t.setStartTime(c.getLong(c.getColumnIndex("START_TIME")));
            }
            if (c != null) {
                c.close();
            }
        }
        return t;
    }

    public final List<DownloadRecord> getAll() {
        List allList = null;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            allList = new ArrayList();
            // Rows come newest start time first. Returns null without a database and an empty list
            // for an empty table.
            Cursor c = this.database.query("DOWNLOAD_INFO", null, null, null, null, null, "START_TIME DESC");
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                for (; !c.isAfterLast(); c.moveToNext()) {
                    DownloadRecord t = new DownloadRecord();
                    t.setId(c.getInt(c.getColumnIndex("ID")));
                    t.setDestination(c.getString(c.getColumnIndex("DESTINATION")));
                    t.setName(c.getString(c.getColumnIndex("NAME")));
                    t.setUrl(c.getString(c.getColumnIndex("URL")));
                    t.setSize(c.getLong(c.getColumnIndex("SIZE")));
                    t.setStatus(c.getInt(c.getColumnIndex("STATUS")));
                    t.setDownloadedSize(c.getLong(c.getColumnIndex("DOWNLOADED_SIZE")));
                    t.setStartTime(c.getLong(c.getColumnIndex("START_TIME")));
                    allList.add(t);
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return allList;
    }
}
