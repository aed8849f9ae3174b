/*
 * Mutable holder for one downloadable update package: its remote url, checksum, sizes, counts and
 * text fields, plus the local path assigned once the file location is known. Instances are filled
 * through setters and sorted by compareTo on code alone. DetailInfoCallback derives each item's
 * cache path and map key from url.
 */
package com.tallalix.moodlockscreen.update;

public final class AppUpdateInfo implements Comparable {
    private int version;
    private String brief;
    private String modifyTime;
    private String md5;
    private String previewUrl;
    private String downloadCount;
    /**
     * Remote address of the package. DetailInfoCallback takes both the map key (after
     * AppUtil.encodeUrl) and the local file name from it, so there it must be non-null and contain
     * a slash.
     */
    private String url;
    /**
     * Size and download count are kept as strings, as given, and are not parsed anywhere in this
     * class.
     */
    private String zipSize;
    /**
     * Starts null and is only filled by setLocalPath; DetailInfoCallback sets it to a file under
     * the Cache/ folder before the list is saved.
     */
    private String localPath;
    private String title;
    private String typeName;
    private String source;
    private int id;
    private int zipCount;
    /**
     * The only field compareTo reads, so it alone decides the order after Collections.sort.
     */
    private int code;

    public AppUpdateInfo() {
        // typeName starts as an empty string; the other strings start as null.
        typeName = "";
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(int value) {
        code = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setZipCount(int value) {
        zipCount = value;
    }

    public final void setPreviewUrl(String value) {
        previewUrl = value;
    }

    public final String getPreviewUrl() {
        return previewUrl;
    }

    public final void setVersion(int value) {
        version = value;
    }

    public final void setUrl(String value) {
        url = value;
    }

    @Override
    public final int compareTo(Object other) {
        // Ordering uses code alone, ascending, and ignores every other field. Equal codes
        // return 0, so a stable sort keeps their input order. Passing an object that is not an
        // AppUpdateInfo throws ClassCastException.
        if(code > ((AppUpdateInfo)other).code) {
            return 1;
        }
        else if(code < ((AppUpdateInfo)other).code) {
            return -1;
        }
        else {
            return 0;
        }
    }

    public final String getUrl() {
        return url;
    }

    public final void setId(int value) {
        id = value;
    }

    public final void setZipSize(String value) {
        zipSize = value;
    }

    public final String getZipSize() {
        return zipSize;
    }

    public final void setDownloadCount(String value) {
        downloadCount = value;
    }

    public final int getZipCount() {
        return zipCount;
    }

    public final void setMd5(String value) {
        md5 = value;
    }

    public final String getDownloadCount() {
        return downloadCount;
    }

    public final void setBrief(String value) {
        brief = value;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setSource(String value) {
        source = value;
    }

    public final String getBrief() {
        return brief;
    }

    public final void setModifyTime(String value) {
        modifyTime = value;
    }

    public final String getSource() {
        return source;
    }

    public final void setTypeName(String value) {
        typeName = value;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setLocalPath(String value) {
        localPath = value;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final int getVersion() {
        return version;
    }

    public final int getId() {
        return id;
    }
}
