/*
 * Describes one self-update APK: name, URL, zip count, version, size and status, built either from
 * a comma-separated record or, for a new download, from its fields. Until the download finishes
 * the file sits under an Update_<name>_<version>.apk.tmp name in the update directory.
 * finishDownload sets status 4 and renames it to the .apk name, and getDownloadedSize, getTempFile
 * and getTempPath all follow tempFileName, so they see the renamed file afterwards.
 */
package com.tallalix.moodlockscreen.update;

import java.io.File;

public final class UpdateApkFile {

    public String name;
    public String url;
    public int zipCount;
    public long size;
    public int status; // 4 once the download has finished
    public int version;
    private String fileName;
    private String tempFileName;

    UpdateApkFile(String value) {
        // Expects "status,name,url,zipCount,version,size"; fewer than six fields throws
        // ArrayIndexOutOfBoundsException, and a comma in name shifts every later field.
        String[] param = value.split(",");
        status = Integer.parseInt(param[0]);
        name = param[1];

        url = param[2];
        zipCount = Integer.parseInt(param[3]);
        version = Integer.parseInt(param[4]);
        size = Long.parseLong(param[5]);

        if (status == 4) {
            // A record already at status 4 points the temp name at the final file, e.g. name A
            // with version 3 gives Update_A_3.apk for both names.
            tempFileName = "Update_" + name + "_" + version + ".apk";
        } else {
            tempFileName = "Update_" + name + "_" + version + ".apk.tmp";
        }

        fileName = "Update_" + name + "_" + version + ".apk";
    }

    public UpdateApkFile(String name, String url, int zipCount, int version) {
        this.name = name;
        this.url = url;
        this.zipCount = zipCount;
        this.version = version;
        // A new entry starts at status 1 with size left at 0.
        this.status = 1;
        this.tempFileName = "Update_" + name + "_" + this.version + ".apk.tmp";
        fileName = "Update_" + name + "_" + this.version + ".apk";
    }

    // 下载中的文件大小
    public final long getDownloadedSize() {
        return AppInfoUtil.getFileLength(tempFileName);
    }

    // 下载完成之后修改名称
    public final void finishDownload() {
        status = 4;
        File file = AppInfoUtil.getUpdateFile(tempFileName);
        tempFileName = "Update_" + name + "_" + version + ".apk";
        file.renameTo(AppInfoUtil.getUpdateFile(tempFileName));
    }

    public final File getTempFile() {
        return AppInfoUtil.getUpdateFile(tempFileName);
    }

    public final File getFile() {
        return AppInfoUtil.getUpdateFile(fileName);
    }

    public final String getTempPath() {
        return AppInfoUtil.getUpdateDir() + File.separator + tempFileName;
    }

}
