package com.tallalix.moodlockscreen.update;

/**
 * One downloadable update entry. Setters store values as given, without checks.
 */
public final class AppUpdateInfo implements Comparable {
    private int flags;
    private String date;
    private String fileName;
    private String description;
    private String hash;
    private String version;
    private String url;
    private String patchUrl;
    private String localPath;
    private String title;
    private String remark;
    private String sign;
    private int order;
    private int size;
    private int priority;

    public AppUpdateInfo() {
        super();
        // remark starts as an empty string; the other strings start as null.
        remark = "";
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int value) {
        priority = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSize(int value) {
        size = value;
    }

    public final void setHash(String value) {
        hash = value;
    }

    public final String getHash() {
        return hash;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    public final void setUrl(String value) {
        url = value;
    }

    @Override
    public final int compareTo(Object other) {
        // Ordering uses priority alone, ascending, and ignores every other field. Equal priorities
        // return 0, so a stable sort keeps their input order. Passing an object that is not an
        // AppUpdateInfo throws ClassCastException.
        if(priority > ((AppUpdateInfo)other).priority) {
            return 1;
        }
        else if(priority < ((AppUpdateInfo)other).priority) {
            return -1;
        }
        else {
            return 0;
        }
    }

    public final String getUrl() {
        return url;
    }

    public final void setOrder(int value) {
        order = value;
    }

    public final void setPatchUrl(String value) {
        patchUrl = value;
    }

    public final String getPatchUrl() {
        return patchUrl;
    }

    public final void setVersion(String value) {
        version = value;
    }

    public final int getSize() {
        return size;
    }

    public final void setDescription(String value) {
        description = value;
    }

    public final String getVersion() {
        return version;
    }

    public final void setDate(String value) {
        date = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setSign(String value) {
        sign = value;
    }

    public final String getDate() {
        return date;
    }

    public final void setFileName(String value) {
        fileName = value;
    }

    public final String getSign() {
        return sign;
    }

    public final void setRemark(String value) {
        remark = value;
    }

    public final String getFileName() {
        return fileName;
    }

    /**
     * DetailInfoCallback sets this to a path in the cache folder derived from the last URL
     * segment.
     */
    public final void setLocalPath(String value) {
        localPath = value;
    }

    public final String getRemark() {
        return remark;
    }

    public final int getFlags() {
        return flags;
    }

    public final int getOrder() {
        return order;
    }
}
