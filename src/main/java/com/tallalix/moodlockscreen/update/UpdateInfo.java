/*
 * Plain holder of update metadata: URL, title, policy, MD5, version, content.
 */
package com.tallalix.moodlockscreen.update;

public final class UpdateInfo {
    public String fileUrl;
    public String title;
    public int policy;
    public String md5;
    public int version;
    public String content;
    
}
