/*
 * Pairs a download's record with its task, so DownloadManager reads progress from one and controls
 * the other.
 */
package com.tallalix.download;

import com.tallalix.download.core.DownloadInfo;

/**
 * One entry of DownloadManager's task table: the download's record and the worker fetching it.
 */
final class TaskEntry {
    final DownloadInfo info;
    final DownloadTask task;

    TaskEntry(DownloadInfo info, DownloadTask task) {
        this.info = info;
        this.task = task;
    }
}
