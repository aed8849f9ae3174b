/*
 * Mutable in-memory state of one download: the callback updates it and passes it to listeners, and
 * DownloadRecord converts it to and from database rows.
 */
package com.tallalix.download.core;

import java.util.Date;

public final class DownloadInfo {
    private int id;
    private String destination = null;
    private String url = null;
    /**
     * Total and done counts come from the callback's onProgress(total, done).
     */
    private long size;
    private long downloadedSize;
    private String name = null;
    /**
     * DownloadTaskCallback sets this to 1 on start or on progress in task state 1, 2 on success, 3
     * on error and 4 on progress while the task state is 2.
     */
    private int status;
    /**
     * May stay null; DownloadRecord then stores 0, and DownloadDBManager.update leaves the stored
     * START_TIME unchanged.
     */
    private Date startTime = null;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setName(String name) {
        this.name = name;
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
