package com.tallalix.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.tallalix.download.core.DownloadInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps DownloadInfo to and from the DOWNLOAD_INFO table through DownloadDao.
 */
public class DownloadDBManager {
    private DownloadDao dao = null;

    public DownloadDBManager(Context paramContext) {
        DownloadSQLiteHelper downloadSQLiteHelper = DownloadSQLiteHelper.getInstance(paramContext);
        if (downloadSQLiteHelper != null) {
            this.dao = new DownloadDao(downloadSQLiteHelper.getDatabase());
        } else {
            Log.e("DownloadDBManager", "DownloadDBManager is null");
        }
    }

    /**
     * Returns -1 if the query fails; see DownloadDao.getNextId for how the id is chosen.
     */
    public final int getNextId() {
        return dao.getNextId();
    }

    /**
     * Returns null when no row has this id. A stored start time of 0 becomes new Date(0), not
     * null.
     */
    public final DownloadInfo getDownloadInfo(int paramInt) {
        DownloadRecord downloadRecord = dao.getById(paramInt);
        DownloadInfo localDownloadInfo = null;
        if (downloadRecord != null) {
            localDownloadInfo = new DownloadInfo();
            localDownloadInfo.setDestination(downloadRecord.getDestination());
            localDownloadInfo.setId(downloadRecord.getId());
            localDownloadInfo.setName(downloadRecord.getName());
            localDownloadInfo.setUrl(downloadRecord.getUrl());
            localDownloadInfo.setStatus(downloadRecord.getStatus());
            localDownloadInfo.setStartTime(new Date(downloadRecord.getStartTime()));
            localDownloadInfo.setSize(downloadRecord.getSize());
            localDownloadInfo.setDownloadedSize(downloadRecord.getDownloadedSize());
        }
        return localDownloadInfo;
    }

    /**
     * All fields are written, zero sizes included. Returns false when the row was not inserted,
     * for example with a null destination, URL or name.
     */
    public final boolean insert(DownloadInfo downloadInfo) {
        DownloadRecord downloadRecord = new DownloadRecord(downloadInfo);
        return this.dao.insert(downloadRecord);
    }

    /**
     * Negative ids never reach the database and count as 0 deleted rows.
     */
    public final int delete(int paramInt) {
        int i = 0;
        if (paramInt < 0) {
            i = 0;
        } else {
            i = this.dao.deleteById(paramInt);
        }
        return i;
    }

    public final List<DownloadInfo> getAll() {
        // Never null: the list is empty when the table is empty or the DAO has no database. Rows
        // come newest start time first.
        List<DownloadInfo> localArrayList = new ArrayList();
        List<DownloadRecord> localList = this.dao.getAll();
        if (localList != null) {
            for (DownloadRecord downloadRecord : localList) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDestination(downloadRecord.getDestination());
                downloadInfo.setId(downloadRecord.getId());
                downloadInfo.setName(downloadRecord.getName());
                downloadInfo.setUrl(downloadRecord.getUrl());
                downloadInfo.setStatus(downloadRecord.getStatus());
                downloadInfo.setStartTime(new Date(downloadRecord.getStartTime()));
                downloadInfo.setSize(downloadRecord.getSize());
                downloadInfo.setDownloadedSize(downloadRecord.getDownloadedSize());
                localArrayList.add(downloadInfo);
            }
        }
        return localArrayList;
    }

    /**
     * Partial update: null strings and a size, downloaded size or start time of 0 or less are left
     * out, so the stored values stay. Status is always written. A download reset to 0 bytes
     * therefore keeps its old DOWNLOADED_SIZE in the database.
     */
    public final void update(DownloadInfo paramDownloadInfo) {
        DownloadRecord localDownloadRecord = new DownloadRecord(paramDownloadInfo);
        ContentValues localContentValues = new ContentValues();
        String str1 = localDownloadRecord.getDestination();
        if (str1 != null) {
            localContentValues.put("DESTINATION", str1);
        }
        String str2 = localDownloadRecord.getUrl();
        if (str2 != null) {
            localContentValues.put("URL", str2);
        }
        String str3 = localDownloadRecord.getName();
        if (str3 != null) {
            localContentValues.put("NAME", str3);
        }
        long l1 = localDownloadRecord.getSize();
        if (l1 > 0L) {
            localContentValues.put("SIZE", Long.valueOf(l1));
        }
        long l2 = localDownloadRecord.getDownloadedSize();
        if (l2 > 0L) {
            localContentValues.put("DOWNLOADED_SIZE", Long.valueOf(l2));
        }
        localContentValues.put("STATUS", Integer.valueOf(localDownloadRecord.getStatus()));
        long l3 = localDownloadRecord.getStartTime();
        if (l3 > 0L) {
            localContentValues.put("START_TIME", Long.valueOf(l3));
        }
        this.dao.updateById(paramDownloadInfo.getId(), localContentValues);
    }

    public final void clear() {
        this.dao.clearAll();
    }
}
