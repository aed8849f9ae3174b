package com.tallalix.download.db;

import com.tallalix.download.core.DownloadInfo;

/**
 * One DOWNLOAD_INFO row, with startTime in epoch milliseconds as stored in START_TIME.
 */
public final class DownloadRecord {
    private String destination = null;
    private int id;
    private String url = null;
    private long size;
    private long downloadedSize;
    private String name = null;
    private int status;
    private long startTime;

    /**
     * Empty record, filled from a cursor one column at a time.
     */
    public DownloadRecord() {
    }

    /**
     * Copies every field from the info. A null start time leaves startTime at 0, which
     * DownloadDBManager.update treats as unset and does not write.
     */
    public DownloadRecord(DownloadInfo paramDownloadInfo) {
        this.id = paramDownloadInfo.getId();
        this.destination = paramDownloadInfo.getDestination();
        this.url = paramDownloadInfo.getUrl();
        this.size = paramDownloadInfo.getSize();
        this.downloadedSize = paramDownloadInfo.getDownloadedSize();
        this.name = paramDownloadInfo.getName();
        this.status = paramDownloadInfo.getStatus();
        if (paramDownloadInfo.getStartTime() != null) {
            this.startTime = paramDownloadInfo.getStartTime().getTime();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final void setDestination(String paramString) {
        this.destination = paramString;
    }

    public final void setId(int paramInt) {
        this.id = paramInt;
    }

    public final void setSize(long paramLong) {
        this.size = paramLong;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final void setUrl(String paramString) {
        this.url = paramString;
    }

    public final void setStatus(int paramInt) {
        this.status = paramInt;
    }

    public final void setDownloadedSize(long paramLong) {
        this.downloadedSize = paramLong;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setStartTime(long paramLong) {
        this.startTime = paramLong;
    }

    public final void setName(String paramString) {
        this.name = paramString;
    }

    public final long getSize() {
        return this.size;
    }

    public final long getDownloadedSize() {
        return this.downloadedSize;
    }

    public final String getName() {
        return this.name;
    }

    public final int getStatus() {
        return this.status;
    }

    public final long getStartTime() {
        return this.startTime;
    }
}
