/*
 * Finds and reads the log files of one business, kept in a fixed folder on external storage, for
 * UploadTask to send.
 */
package com.tallalix.statisticaldata.net;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * @Description: 业务日志文件（StatisticalLightLogger写在外部存储的 .security/User_improvement/<业务号>/ 下）
 */
public final class FileUtil {

    /**
     * The log files of one business; none when the storage is not mounted.
     */
    File[] getLogFiles(String businessNum) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File[0];
        }
        File[] files = new File(Environment.getExternalStorageDirectory(),
                ".security/User_improvement/" + businessNum).listFiles();
        // listFiles gives null when the folder is missing or is not a directory, so callers always
        // get an array, possibly an empty one.
        return files == null ? new File[0] : files;
    }

    String read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            input.close();
        }
        // The whole file is decoded as UTF-8 in memory; the stream is closed even when a read
        // fails.
        return bytes.toString("UTF-8");
    }
}
