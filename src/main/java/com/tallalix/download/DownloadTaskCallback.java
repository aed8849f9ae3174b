package com.tallalix.download;

import android.util.Log;

import com.tallalix.download.core.DownloadInfo;
import com.tallalix.download.lib.RequestCallback;
import com.tallalix.download.lib.RequestException;

/**
 * Relays download-library events for one task id into the owner's task table, the database and the
 * listener.
 */
final class DownloadTaskCallback
        extends RequestCallback {
    final DownloadManager owner;
    private int taskId;

    DownloadTaskCallback(DownloadManager paramDownloadManager, int paramInt) {
        owner = paramDownloadManager;
        taskId = paramInt;
    }

    @Override
    public final void onStart() {
        // Events for an id that is no longer in owner.tasks are ignored. onFinish clears the table
        // once every task has ended, so later callbacks for those ids do nothing.
        TaskEntry localTaskEntry = (TaskEntry) owner.tasks.get(taskId);
        if (localTaskEntry != null) {
            DownloadInfo localDownloadInfo = localTaskEntry.info;
            localDownloadInfo.setStatus(1);
            owner.dbManager.update(localDownloadInfo);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(localDownloadInfo);
            }
        }
    }

    @Override
    public final void onProgress(long paramLong1, long paramLong2) {
        if (((TaskEntry) owner.tasks.get(this.taskId)) != null) {
            DownloadInfo localDownloadInfo = ((TaskEntry) owner.tasks.get(this.taskId)).info;
            // The first argument is stored as the total size, the second as the bytes downloaded
            // so far.
            localDownloadInfo.setSize(paramLong1);
            localDownloadInfo.setDownloadedSize(paramLong2);
            // Only task state 2 writes to the database, as status 4. State 1 sets status 1 in
            // memory only. Any other state changes the sizes but not the status.
            switch (((TaskEntry) owner.tasks.get(this.taskId)).task.getState()) {
                default:
                    break;
                case 2:
                    localDownloadInfo.setStatus(4);
                    owner.dbManager.update(localDownloadInfo);
                    break;
                case 1:
                    localDownloadInfo.setStatus(1);
                    break;
            }
            if (owner.listener != null) {
                owner.listener.onInfoChanged(localDownloadInfo);
            }
        }
    }

    @Override
    public final void onError(RequestException paramR) {
        TaskEntry localTaskEntry = (TaskEntry) owner.tasks.get(this.taskId);
        if (localTaskEntry != null) {
            DownloadInfo localDownloadInfo = localTaskEntry.info;
            // Status 3 marks a failed task, and onFinish counts these.
            localDownloadInfo.setStatus(3);
            owner.dbManager.update(localDownloadInfo);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(localDownloadInfo);
            }
            Log.i("dlsdk", "download sdk onError:" + paramR.getMessage());
            owner.updateNotification();
        }
    }

    @Override
    public final void onSuccess(Object paramObject) {
        TaskEntry localTaskEntry = (TaskEntry) owner.tasks.get(this.taskId);
        if (localTaskEntry != null) {
            owner.updateNotification();
            DownloadInfo localDownloadInfo = localTaskEntry.info;
            // Status 2 marks a completed task for onFinish.
            localDownloadInfo.setStatus(2);
            owner.dbManager.update(localDownloadInfo);
            if (owner.listener != null) {
                owner.listener.onInfoChanged(localDownloadInfo);
            }
        }
    }

    @Override
    public final void onFinish() {
        // Polling stops on every finish, whether or not all tasks have ended.
        owner.stopPolling();
        Log.i("dlsdk", "download sdk onFinish");
        // all tasks must have ended (status 2 or 3); count the failed ones
        int failedCount = 0;
        boolean bFinished = true;
        for (int i = 0; i < owner.tasks.size(); i++) {
            TaskEntry localTaskEntry = (TaskEntry) owner.tasks.valueAt(i);
            if ((localTaskEntry.info.getStatus() != 2)
                    && (localTaskEntry.info.getStatus() != 3)) {
                bFinished = false;
                break;
            }
            if (localTaskEntry.info.getStatus() == 3) {
                failedCount++;
            }
        }
        // An empty table leaves bFinished true, so the size check prevents a completion notice
        // with nothing to report.
        if ((bFinished) && (owner.tasks.size() > 0)) {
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
