/*
 * Reacts to one download task's lifecycle events by updating that task's DownloadInfo in the
 * manager's task table, saving it through the manager's database wrapper and notifying the
 * manager's listener. Each callback looks up its entry by taskId and does nothing if the entry is
 * gone, so events that arrive after the table is cleared are ignored. onFinish checks the whole
 * table and, once every entry has ended, tears down polling and the notification and empties the
 * table.
 */
package com.tallalix.download;

import android.util.Log;

import com.tallalix.download.core.DownloadInfo;
import com.tallalix.download.lib.RequestCallback;
import com.tallalix.download.lib.RequestException;

final class DownloadTaskCallback
        extends RequestCallback {
    final DownloadManager owner;
    /**
     * Key of this callback's entry in owner.tasks, fixed at construction.
     */
    private int taskId;

    DownloadTaskCallback(DownloadManager owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public final void onStart() {
        TaskEntry entry = owner.tasks.get(taskId);
        if (entry != null) {
            DownloadInfo info = entry.info;
            // Status 1 is also what onProgress sets while the task state is 1.
            info.setStatus(1);
            owner.dbManager.update(info);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(info);
            }
        }
    }

    @Override
    public final void onProgress(long total, long done) {
        // Sizes are copied on every call, but only task state 2 writes to the database. State 1
        // changes memory only, other states leave status as it was, and the listener is told in
        // every case.
        if (owner.tasks.get(this.taskId) != null) {
            DownloadInfo info = owner.tasks.get(this.taskId).info;
            info.setSize(total);
            info.setDownloadedSize(done);
            switch (owner.tasks.get(this.taskId).task.getState()) {
                default:
                    break;
                case 2:
                    info.setStatus(4);
                    owner.dbManager.update(info);
                    break;
                case 1:
                    info.setStatus(1);
                    break;
            }
            if (owner.listener != null) {
                owner.listener.onInfoChanged(info);
            }
        }
    }

    @Override
    public final void onError(RequestException error) {
        TaskEntry entry = owner.tasks.get(this.taskId);
        if (entry != null) {
            DownloadInfo info = entry.info;
            info.setStatus(3);
            owner.dbManager.update(info);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(info);
            }
            Log.i("dlsdk", "download sdk onError:" + error.getMessage());
            owner.updateNotification();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        TaskEntry entry = owner.tasks.get(this.taskId);
        if (entry != null) {
            owner.updateNotification();
            DownloadInfo info = entry.info;
            info.setStatus(2);
            owner.dbManager.update(info);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(info);
            }
        }
    }

    @Override
    public final void onFinish() {
        // Polling stops on every finish, even when other tasks are still running and the table is
        // kept.
        owner.stopPolling();
        Log.i("dlsdk", "download sdk onFinish");
        // all tasks must have ended (status 2 or 3); count the failed ones
        int failedCount = 0;
        boolean allEnded = true;
        // The loop stops at the first unfinished entry, so failedCount is used only when the scan
        // runs to the end; for example, statuses 2, 3, 3 give failedCount 2.
        for (int i = 0; i < owner.tasks.size(); i++) {
            TaskEntry entry = owner.tasks.valueAt(i);
            if ((entry.info.getStatus() != 2)
                    && (entry.info.getStatus() != 3)) {
                allEnded = false;
                break;
            }
            if (entry.info.getStatus() == 3) {
                failedCount++;
            }
        }
        // An empty table leaves allEnded true, so the size check prevents a completion notice
        // with nothing to report.
        if ((allEnded) && (owner.tasks.size() > 0)) {
            // Drops any pending poll message so it cannot redraw the progress notification after
            // it is cancelled.
            owner.handler.removeMessages(0);
            owner.notificationManager.cancel(100);
            if (owner.showNotifications) {
                owner.showCompletion(failedCount);
            }
            owner.removeNotification();
            owner.tasks.clear();
        }
        Log.i("dlsdk", "download sdk onSuccess");
    }
}
