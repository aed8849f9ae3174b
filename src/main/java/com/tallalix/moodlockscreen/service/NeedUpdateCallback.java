/*
 * Acts on whether new content exists. A true result starts the download-info task with a
 * DownloadInfoCallback and marks new content available. A false result or a failed task ends the
 * update run by clearing isUpdating and the background-updating flag.
 */
package com.tallalix.moodlockscreen.service;

import android.util.Log;

import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;

final class NeedUpdateCallback implements ResultCallback {
    final LockscreenService service;

    private NeedUpdateCallback(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onResult(boolean flag, Object obj) {
        Boolean needUpdate = (Boolean) obj;
        if (flag) {
            if (needUpdate) {
                TaskManager.getInstance().startTask(TaskType.DOWNLOAD_INFO_DETAIL, service.getApplicationContext(), new DownloadInfoCallback(service, (byte) 0));
                Log.i("LockscreenService", "New upate found!");
                SettingsPrefs.setNewAvailable(true);
            } else {
                service.isUpdating = false;
                SettingsPrefs.setBackgroundUpdating(false);
                // The update count is reset only when the server reports nothing new, not on a
                // network failure.
                SettingsPrefs.setUpdateCount(0);
                Log.i("LockscreenService", "do not need update");
            }
        } else {
            service.isUpdating = false;
            SettingsPrefs.setBackgroundUpdating(false);
            Log.i("LockscreenService", "network failed when check is need update");
        }
    }

    NeedUpdateCallback(LockscreenService service, byte ignored) {
        this(service);
    }
}
