package com.tallalix.moodlockscreen.update;

/**
 * Public mutable fields describing one downloadable update, with no validation.
 */
public final class UpdateInfo {
    public String versionName;
    public String url;
    public int versionCode;
    public String path;
    public int size;
    public String checksum;
    
}
