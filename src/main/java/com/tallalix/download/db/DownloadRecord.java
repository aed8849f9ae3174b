/*
 * Flat, database-shaped copy of a DownloadInfo that holds the start time as epoch milliseconds
 * instead of a Date. DownloadDBManager builds one from a DownloadInfo with the converting
 * constructor before an insert or update. DownloadDao fills one through setters when it reads a
 * row.
 */
package com.tallalix.download.db;

import com.tallalix.download.core.DownloadInfo;

public final class DownloadRecord {
    private String destination = null;
    private int id;
    private String url = null;
    private long size;
    private long downloadedSize;
    private String name = null;
    private int status;
    /**
     * Milliseconds since the epoch, taken from Date.getTime(); 0 means no start time was set.
     */
    private long startTime;

    /**
     * DownloadDao uses this constructor and then fills every field from a cursor.
     */
    public DownloadRecord() {
    }

    /**
     * Copies each field. A null start time leaves startTime at 0, which update then skips and
     * insert stores as 0.
     */
    public DownloadRecord(DownloadInfo info) {
        this.id = info.getId();
        this.destination = info.getDestination();
        this.url = info.getUrl();
        this.size = info.getSize();
        this.downloadedSize = info.getDownloadedSize();
        this.name = info.getName();
        this.status = info.getStatus();
        if (info.getStartTime() != null) {
            this.startTime = info.getStartTime().getTime();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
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

    public final long getStartTime() {
        return this.startTime;
    }
}
