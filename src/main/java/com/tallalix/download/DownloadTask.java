/*
 * Downloads one record's URL in run(), which the manager's executor calls on its worker thread.
 * pause(), discard() and restart() write the volatile state from the main thread, and the worker
 * reads it after every read, so a change takes effect within one buffer. Every event is posted to
 * handler, so the callback receives them in order on that handler's thread.
 */
package com.tallalix.download;

import android.os.Handler;

import com.tallalix.download.core.DownloadInfo;
import com.tallalix.download.lib.RequestCallback;
import com.tallalix.download.lib.RequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL over HTTP into the record's destination folder under its name, on a worker
 * thread, and hands the events to its callback on the handler's thread. States: 0 waiting,
 * 1 downloading, 2 paused, 3 ended, 4 discarded.
 */
final class DownloadTask implements Runnable {
    private final DownloadInfo info;
    private final RequestCallback callback;
    private final Handler handler;
    /**
     * Volatile so the read loop sees a pause or discard made from another thread.
     */
    private volatile int state = 0;

    DownloadTask(DownloadInfo info, RequestCallback callback, Handler handler) {
        this.info = info;
        this.callback = callback;
        this.handler = handler;
    }

    int getState() {
        return state;
    }

    void pause() {
        if (state == 0 || state == 1) {
            state = 2;
        }
    }

    void discard() {
        // Unconditional; restart() accepts only state 2, so a discarded task never runs again.
        state = 4;
    }

    /**
     * A paused task starts again from the first byte.
     */
    boolean restart() {
        if (state != 2) {
            return false;
        }
        state = 0;
        return true;
    }

    @Override
    public void run() {
        // A task paused or discarded while still queued, or one that has already ended, exits here
        // without any event.
        if (state != 0) {
            return;
        }
        state = 1;
        post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, including 206, becomes an IOException and so an onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength() is -1 when the length is unknown, so the record's size is used
            // instead.
            final long total = connection.getContentLength() > 0 ? connection.getContentLength() : info.getSize();
            File dir = new File(info.getDestination());
            // The result of mkdirs() is not checked. If the folder is missing, opening the file
            // throws FileNotFoundException, an IOException.
            dir.mkdirs();
            InputStream input = connection.getInputStream();
            // FileOutputStream truncates an existing file, so a restarted task writes from byte 0.
            OutputStream output = new FileOutputStream(new File(dir, info.getName()));
            long done = 0;
            long reported = 0;
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Checked after each read and before writing. The chunk read when a pause
                    // arrives is dropped, so done counts only bytes written.
                    if (state != 1) {
                        break;
                    }
                    output.write(buffer, 0, count);
                    done += count;
                    // Posts progress after at least 64 KiB since the last report; with full
                    // 8192-byte reads, that is every eighth read.
                    if (done - reported >= 65536) {
                        reported = done;
                        postProgress(total, done);
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            if (state != 1) {
                // paused or discarded: one last progress records a pause, and no result follows
                postProgress(total, done);
                return;
            }
            // Reports the final count even when less than 64 KiB has arrived since the last
            // report, so onProgress ends at the total written.
            postProgress(total, done);
            // Set before posting, so a pause() that arrives now finds state 3 and changes nothing.
            state = 3;
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(info);
                    callback.onFinish();
                }
            });
        } catch (final IOException e) {
            // A failure after a pause or discard posts nothing.
            if (state != 1) {
                return;
            }
            state = 3;
            post(new Runnable() {
                public void run() {
                    callback.onError(new RequestException(e.toString()));
                    callback.onFinish();
                }
            });
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }

    private void postProgress(final long total, final long done) {
        post(new Runnable() {
            public void run() {
                callback.onProgress(total, done);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
