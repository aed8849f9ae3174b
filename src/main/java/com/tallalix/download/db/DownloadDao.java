/*
 * Runs the SQL for the DOWNLOAD_INFO table, mapping rows to DownloadRecord objects and back. Every
 * method first checks that a database was supplied. Without one it logs an error and returns 0,
 * false, -1 or null instead of querying. Both deletes append a line to the LogWriter file before
 * they run, and the reads and the id query close their cursor before a normal return.
 */
package com.tallalix.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.tallalix.download.LogWriter;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDao {
    private SQLiteDatabase database;

    public DownloadDao(SQLiteDatabase database) {
        this.database = database;
    }

    public final int clearAll() {
        int count = 0;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            LogWriter.writeLog("... devuser  Download   64 ");
            // A null where clause deletes every row, and the return is the number of rows removed.
            count = this.database.delete("DOWNLOAD_INFO", null, null);
        }
        return count;
    }

    public final int deleteById(int id) {
        int count = 0;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            LogWriter.writeLog("... devuser  Download   54");
            // The id is bound as a string argument to the placeholder rather than spliced into the
            // SQL.
            count = this.database.delete("DOWNLOAD_INFO", "ID = ?", new String[]{""
                    + id});
        }
        return count;
    }

    public final void updateById(int id, ContentValues values) {
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            // Returns nothing, so callers cannot tell whether a row matched.
            this.database.update("DOWNLOAD_INFO", values, "ID = ?", new String[]{""
                    + id});
        }
    }

    public final boolean insert(DownloadRecord downloadRecord) {
        boolean isInsertSuccessfully = false;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ID", downloadRecord.getId());
            // Every column is written, nulls included. The schema marks DESTINATION, URL and NAME
            // NOT NULL, so a record missing one of them makes the insert fail and this method
            // return false.
            contentValues.put("DESTINATION", downloadRecord.getDestination());
            contentValues.put("URL", downloadRecord.getUrl());
            contentValues.put("NAME", downloadRecord.getName());
            contentValues.put("SIZE", downloadRecord.getSize());
            contentValues.put("DOWNLOADED_SIZE", downloadRecord.getDownloadedSize());
            contentValues.put("STATUS", downloadRecord.getStatus());
            contentValues.put("START_TIME", downloadRecord.getStartTime());
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
            long rowId = this.database.insert("DOWNLOAD_INFO", "ID", contentValues);
            if (rowId == -1L) {
                Log.e("DownloadDao", "insert fail!");
            } else {
                isInsertSuccessfully = true;
            }
        }
        return isInsertSuccessfully;
    }

    public final int getNextId() {
        int id = -1;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            // Cross-joins every row A with the single row B that holds the largest id, and keeps
            // the pair with the smallest A.ID. If that smallest id exceeds 1, the result is one
            // below it; otherwise it is one above the largest. Ids {3, 5} give 2, ids {1, 4} give
            // 5, and ids {1, 3} give 4, leaving the gap at 2 unused.
            String sql = "SELECT CASE WHEN A.ID > 1 THEN A.ID - 1 ELSE B.ID +1 END AS ID";
            sql = sql + " FROM DOWNLOAD_INFO A,(SELECT ID FROM DOWNLOAD_INFO ORDER BY ID DESC LIMIT 1) B";
            sql = sql + " ORDER BY a.ID ASC LIMIT 1;";
            Cursor c = null;
            try {
                c = this.database.rawQuery(sql, null);
                // An empty table yields no row from the join, so the first id handed out is 1.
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

    public final DownloadRecord getById(int id) {
        DownloadRecord t = null;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            Cursor c = this.database.query("DOWNLOAD_INFO", null, "ID = ?", new String[]{id
                    + ""}, null, null, null);
            // Only the first matching row is read if several rows share the id, since the schema
            // does not make ID unique.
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
        List<DownloadRecord> allList = null;
        if (this.database == null) {
            Log.e("DownloadDao", "SQLiteDatabase is Null.");
        } else {
            allList = new ArrayList<DownloadRecord>();
            // Sorted newest START_TIME first, which is the order getAll callers see.
            Cursor c = this.database.query("DOWNLOAD_INFO", null, null, null, null, null, "START_TIME DESC");
            // An empty result leaves allList empty but not null, unlike the case with no database.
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
