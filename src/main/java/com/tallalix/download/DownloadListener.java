package com.tallalix.download;

import com.tallalix.download.core.DownloadInfo;

/**
 * Receives the DownloadInfo after each change DownloadTaskCallback applies to a task.
 */
public abstract interface DownloadListener {
    public abstract void onInfoChanged(DownloadInfo info);
}
