/*
 * Downloads one APK for the update service on the calling thread, blocking until the transfer
 * ends, and reports the outcome as an integer code. Storage is checked first, then the HTTP
 * response and the free space. Only after those checks are bytes copied to the record's temporary
 * file.
 */
package com.tallalix.moodlockscreen.update;

import android.os.Environment;

import com.tallalix.moodlockscreen.service.UpdateSelfService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the new APK over HTTP into the update folder, under the temporary name its record gives.
 * Results: 1 done, 0 HTTP or network error, 3 not enough space, 2 no usable external storage.
 */
final class UpdateWorker {
    private final UpdateSelfService service;
    /**
     * Set to 1 only after the storage checks pass, and reset to 0 in the finally block on every
     * later exit, error returns included.
     */
    private int status = 0;

    UpdateWorker(UpdateSelfService service) {
        this.service = service;
    }

    /**
     * 1 while a download runs, else 0.
     */
    int getStatus() {
        return status;
    }

    int enqueue(UpdateApkFile file) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 2;
        }
        File dir = new File(AppInfoUtil.getUpdateDir());
        // mkdirs runs only when the folder is missing; a failure to create it is reported the same
        // way as unmounted storage.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 2;
        }
        status = 1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(file.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            // getContentLength is -1 when the server sends no length, so such a response passes
            // this check and size is stored as -1.
            if (connection.getContentLength() > dir.getUsableSpace()) {
                return 3;
            }
            file.size = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file.getTempFile());
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                // Closes the file before the network stream, even when copying throws.
                output.close();
                input.close();
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            status = 0;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
