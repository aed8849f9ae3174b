package com.tallalix.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallalix.download.DownloadManager;
import com.tallalix.download.core.DownloadInfo;

import java.util.List;

/**
 * Base service that forwards download state changes to subclasses through the three task hooks.
 */
public abstract class DownloadService extends Service {

    private DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager.getInstance();
        // The listener holds this service, so state changes arrive only while the manager keeps it
        // registered: until onDestroy.
        downloadManager.addListener(new DownloadStateListener(this));
    }

    @Override
    public void onDestroy() {
        List<DownloadInfo> downloadInfoList = downloadManager.getDownloadList();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Status 1 is the value the listener routes to onTaskProgress; those downloads are
            // stopped when the service goes away.
            if (downloadInfo.getStatus() == 1) {
                downloadManager.stopDownload(downloadInfo.getId());
            }
        }
        downloadManager.addListener(null);
        super.onDestroy();
    }

    protected abstract void onTaskProgress();


    protected abstract void onTaskSucceeded(DownloadInfo info);


    protected abstract void onTaskFailed(DownloadInfo info);


}
