package com.tallalix.download.core;

import java.util.Date;

/**
 * In-memory state of one download, copied to and from DownloadRecord rows. DownloadTaskCallback
 * sets status 1 on start, 2 on success, 3 on error, and 4 on progress in task state 2.
 */
public final class DownloadInfo {
    private int id;
    private String destination = null;
    private String url = null;
    private long size;
    private long downloadedSize;
    private String name = null;
    private int status;
    /**
     * May stay null, in which case DownloadRecord stores start time 0 and DownloadDBManager.update
     * does not write it.
     */
    private Date startTime = null;

    public final int getId() {
        return this.id;
    }

    public final void setId(int paramInt) {
        this.id = paramInt;
    }

    public final void setSize(long paramLong) {
        this.size = paramLong;
    }

    public final void setDestination(String paramString) {
        this.destination = paramString;
    }

    public final void setStartTime(Date paramDate) {
        this.startTime = paramDate;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final void setStatus(int paramInt) {
        this.status = paramInt;
    }

    public final void setDownloadedSize(long paramLong) {
        this.downloadedSize = paramLong;
    }

    public final void setUrl(String paramString) {
        this.url = paramString;
    }

    public final String getUrl() {
        return this.url;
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

    public final Date getStartTime() {
        return this.startTime;
    }
}
