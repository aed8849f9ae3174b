/*
 * Every method is an empty default, so a subclass overrides only the events it needs; DownloadTask
 * posts these calls to its handler.
 */
package com.tallalix.download.lib;

/**
 * Events of one request, delivered on the main thread: onStart, any number of onProgress, then
 * onSuccess or onError, then onFinish. A request that is paused or cancelled stops without them.
 */
public abstract class RequestCallback {

    public void onStart() {
    }

    /**
     * @param total the total size in bytes
     * @param done  the bytes received so far
     */
    public void onProgress(long total, long done) {
    }

    public void onError(RequestException error) {
    }

    public void onSuccess(Object result) {
    }

    public void onFinish() {
    }
}
