/*
 * Plain holder for a file's path, length, name and MIME type. The path is set only by the
 * constructor and the other fields by setters, so length stays 0 until it is set.
 */
package com.tallalix.download.core;

public final class DownloadFile {
    private String path;
    private long length;
    private String name;
    private String mimeType;

    public DownloadFile(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final long getLength() {
        return this.length;
    }
}
