/*
 * Receives the list of available downloads. A successful, non-empty list is sorted, stored on the
 * application and handed to startDownload. An empty or failed result ends the update run and
 * clears the busy flags.
 */
package com.tallalix.moodlockscreen.service;

import android.util.Log;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;

import java.util.Collections;
import java.util.List;

final class DownloadInfoCallback implements ResultCallback {
    final LockscreenService service;

    private DownloadInfoCallback(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onResult(boolean flag, Object obj) {
        List list = (List) obj;
        if (flag && list != null && list.size() > 0) {
            // Sorting before storing means the application's update list and the download use the
            // same order; the elements must be Comparable.
            Collections.sort(list);
            ((LockscreenApplication)service.getApplication()).setUpdateList(list);
            LockscreenService.startDownload(service, list);
            // updateZipList is read after startDownload, so the logged count reflects what
            // startDownload set up.
            Log.i("LockscreenService", "get download info list success,start downloading,zip count is " + service.updateZipList.getZipItems().size());
        } else {
            service.isUpdating = false;
            SettingsPrefs.setBackgroundUpdating(false);
            Log.i("LockscreenService", "network failed when get download info");
        }
    }

    DownloadInfoCallback(LockscreenService service, byte ignored) {
        this(service);
    }
}
