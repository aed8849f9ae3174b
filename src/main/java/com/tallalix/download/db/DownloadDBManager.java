/*
 * Wraps DownloadDao so callers work with DownloadInfo objects rather than records and
 * ContentValues. Reads convert each DownloadRecord to a DownloadInfo and turn the stored
 * millisecond start time back into a Date. Writes convert the other way through the DownloadRecord
 * constructor. The DAO is built once in the constructor from the singleton helper's writable
 * database.
 */
package com.tallalix.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.tallalix.download.core.DownloadInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadDBManager {
    private DownloadDao dao = null;

    public DownloadDBManager(Context context) {
        DownloadSQLiteHelper downloadSQLiteHelper = DownloadSQLiteHelper.getInstance(context);
        if (downloadSQLiteHelper != null) {
            // If the helper is null, the dao field stays null.
            this.dao = new DownloadDao(downloadSQLiteHelper.getDatabase());
        } else {
            Log.e("DownloadDBManager", "DownloadDBManager is null");
        }
    }

    /**
     * Returns the DAO's next id: one below the smallest id, or one above the largest when the
     * smallest is 1. An empty table gives 1 and a query error gives -1.
     */
    public final int getNextId() {
        return dao.getNextId();
    }

    public final DownloadInfo getDownloadInfo(int id) {
        DownloadRecord downloadRecord = dao.getById(id);
        DownloadInfo downloadInfo = null;
        if (downloadRecord != null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setDestination(downloadRecord.getDestination());
            downloadInfo.setId(downloadRecord.getId());
            downloadInfo.setName(downloadRecord.getName());
            downloadInfo.setUrl(downloadRecord.getUrl());
            downloadInfo.setStatus(downloadRecord.getStatus());
            // A stored 0 becomes the epoch date rather than null, so a round trip never gives back
            // a null start time.
            downloadInfo.setStartTime(new Date(downloadRecord.getStartTime()));
            downloadInfo.setSize(downloadRecord.getSize());
            downloadInfo.setDownloadedSize(downloadRecord.getDownloadedSize());
        }
        return downloadInfo;
    }

    public final boolean insert(DownloadInfo downloadInfo) {
        DownloadRecord downloadRecord = new DownloadRecord(downloadInfo);
        return this.dao.insert(downloadRecord);
    }

    public final int delete(int id) {
        int count = 0;
        // Negative ids short-circuit to 0 deleted rows without touching the database.
        if (id < 0) {
            count = 0;
        } else {
            count = this.dao.deleteById(id);
        }
        return count;
    }

    public final List<DownloadInfo> getAll() {
        List<DownloadInfo> infoList = new ArrayList<DownloadInfo>();
        List<DownloadRecord> recordList = this.dao.getAll();
        // The DAO returns null when it has no database, and the caller then gets an empty list;
        // otherwise the order is the DAO's, newest START_TIME first.
        if (recordList != null) {
            for (DownloadRecord downloadRecord : recordList) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDestination(downloadRecord.getDestination());
                downloadInfo.setId(downloadRecord.getId());
                downloadInfo.setName(downloadRecord.getName());
                downloadInfo.setUrl(downloadRecord.getUrl());
                downloadInfo.setStatus(downloadRecord.getStatus());
                downloadInfo.setStartTime(new Date(downloadRecord.getStartTime()));
                downloadInfo.setSize(downloadRecord.getSize());
                downloadInfo.setDownloadedSize(downloadRecord.getDownloadedSize());
                infoList.add(downloadInfo);
            }
        }
        return infoList;
    }

    /**
     * Writes only fields that carry a value, so a partial DownloadInfo does not wipe columns. Null
     * strings, zero sizes and a zero start time are left out, while STATUS is always written; for
     * example, an info with downloadedSize 0 leaves DOWNLOADED_SIZE as stored.
     */
    public final void update(DownloadInfo info) {
        DownloadRecord record = new DownloadRecord(info);
        ContentValues values = new ContentValues();
        String destination = record.getDestination();
        if (destination != null) {
            values.put("DESTINATION", destination);
        }
        String url = record.getUrl();
        if (url != null) {
            values.put("URL", url);
        }
        String name = record.getName();
        if (name != null) {
            values.put("NAME", name);
        }
        long size = record.getSize();
        if (size > 0L) {
            values.put("SIZE", size);
        }
        long downloadedSize = record.getDownloadedSize();
        if (downloadedSize > 0L) {
            values.put("DOWNLOADED_SIZE", downloadedSize);
        }
        values.put("STATUS", record.getStatus());
        long startTime = record.getStartTime();
        if (startTime > 0L) {
            values.put("START_TIME", startTime);
        }
        // Matches by info.getId(); if no row has that id, nothing changes.
        this.dao.updateById(info.getId(), values);
    }

    public final void clear() {
        this.dao.clearAll();
    }
}
