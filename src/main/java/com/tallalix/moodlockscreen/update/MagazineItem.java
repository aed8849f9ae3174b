/*
 * A mutable record for one magazine picture entry. It holds the image and thumbnail file
 * locations, the image size, the like flag and the category. It also holds text and provider
 * fields, a removed flag, and a selection flag used only on screen. toContentValues turns the
 * stored fields into a column map for a content provider or database write. deriveThumbPath builds
 * a thumbnail file name that sits next to the image file.
 */
package com.tallalix.moodlockscreen.update;

import android.content.ContentValues;

public final class MagazineItem {
    /**
     * Not written by toContentValues, so any id assigned on insert has to be set back through
     * setItemId.
     */
    private int itemId;
    private String name;
    private String path; // 实际存放的路径
    private String thumbPath; // 实际存放的缩略图路径
    private String size; // 大小
    private int width;
    private int height;
    private int liked; // 是否喜欢
    private String title;
    /**
     * Defaults to an empty string, so toContentValues writes "" rather than null when no provider
     * name was set.
     */
    private String cpName = "";
    private String download;
    private String contentUri;
    private String pkgName;
    /**
     * Defaults to an empty string for the same reason as cpName.
     */
    private String content = "";
    /**
     * Read and written through setCategory/getCategory, and stored under the "mgzncategory"
     * column.
     */
    private int catalog;
    private boolean removed;

    /**
     * Kept only in memory for list selection; toContentValues leaves it out.
     */
    private boolean selected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpname) {
        this.cpName = cpname;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String mContentUri) {
        this.contentUri = mContentUri;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String mPkgName) {
        this.pkgName = mPkgName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Builds a fresh map with one entry per stored field, leaving out itemId and selected. Fields
     * that were never set are put as null values, except cpName and content, which start as empty
     * strings.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("mgznpath", path);
        values.put("mgznsize", size);
        values.put("mgznislike", liked);
        values.put("mgznwidth", width);
        values.put("mgznheight", height);
        values.put("mgzntitle", title);
        values.put("mgzncpname", cpName);
        values.put("mgzncontenturi", contentUri);
        values.put("mgzndownload", download);
        values.put("mgznpkgname", pkgName);
        values.put("mgzncontent", content);
        values.put("removed", removed);
        values.put("thumb_path", thumbPath);
        values.put("mgzncategory", catalog);

        return values;
    }

    public void setCategory(int catalog) {
        this.catalog = catalog;
    }

    public int getCategory() {
        return catalog;
    }

    public void setThumbPath(String thumbpath) {
        this.thumbPath = thumbpath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    /**
     * Returns a computed name and does not change thumbPath. For example, path "/sdcard/mag/a.jpg"
     * with name "a" gives "/sdcard/mag/a_thumb.png". The result uses name, not the file name in
     * the path.
     */
    public String deriveThumbPath() {
        String file = null;
        if (path == null || path.length() == 0) {
            return null;
        }
        int lastSlash = path.lastIndexOf("/");
        // A slash at index 0 or no slash at all, as in "/a.jpg" or "a.jpg", leaves file null, so
        // the method returns null.
        if (lastSlash > 0) {
            String dirPath = path.substring(0, lastSlash);
            file = dirPath + "/" + name + "_thumb" + ".png";
        }
        return file;
    }

    public void setItemId(int id) {
        this.itemId = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
