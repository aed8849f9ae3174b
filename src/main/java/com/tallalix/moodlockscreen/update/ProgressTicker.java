/*
 * Reads the download manager's progress on the worker handler and writes a scaled value into the
 * activity's progress bar.
 */
package com.tallalix.moodlockscreen.update;

import com.tallalix.download.DownloadManager;

final class ProgressTicker implements Runnable {
    final DownloadReceiver receiver;

    ProgressTicker(DownloadReceiver downloadReceiver) {
        receiver = downloadReceiver;
    }

    @Override
    public final void run() {
        // Scale download progress so it stays at or below 95 percent.
        int progress = ((int)(((double)DownloadManager.getInstance().getProgress())*0.95));
        // For example 100 becomes 95, and 50 becomes 47 after truncation.
        if(progress <= 95) {
            receiver.activity.progressBar.setProgress(progress);
        }
    }
}
