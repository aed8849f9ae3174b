/*
 * Completes a background content update once the decompress task reports back. Every result marks
 * the application not ready, broadcasts FINISH_DECOMPRESS and clears the background-updating flag.
 * A success clears download records, saves the subscription order, empties the cache directory,
 * records the update time, notifies listeners and starts a resource report. A failure broadcasts a
 * false decompress result instead. isUpdating is cleared at the end of both paths, so a new update
 * can begin.
 */
package com.tallalix.moodlockscreen.service;

import android.content.Intent;
import android.util.Log;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.util.Date;

final class DecompressCallback implements ResultCallback {
    final LockscreenService service;

    private DecompressCallback(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onResult(boolean flag, Object obj) {
        Boolean decompressed = (Boolean) obj;
        LockscreenApplication.instance.setReady(false);
        Intent intent = new Intent("android.intent.action.FINISH_DECOMPRESS");
        service.sendBroadcast(intent);
        SettingsPrefs.setBackgroundUpdating(false);
        // Both a successful task and a true result value are needed; either one failing takes the
        // error branch.
        if (flag && decompressed) {
            service.getApplicationContext().getContentResolver().delete(MagazineContract.downloadUri, null, null);
            LockscreenService.saveSubscribeSort(service);
            AppUtil.clearDirectory(service.getApplicationContext(), "Cache/");
            SettingsPrefs.setLastBgAutoUpdate(new Date());
            // downloadPending is set by the checkUpdate broadcast and cleared by start_download,
            // so the update count is reset only for check-triggered updates.
            if (service.downloadPending) {
                SettingsPrefs.setUpdateCount(0);
            }
            SettingsPrefs.setNewAvailable(false);
            Log.i("LockscreenService", "uncompressed success,update finish");
            // The background-update notice goes out only while the lock screen is showing and the
            // screen is off, carrying needsSync under "no data".
            if (service.paused && !service.powerManager.isScreenOn()) {
                Intent backgroundIntent = new Intent("background update");
                backgroundIntent.putExtra("no data", service.needsSync);
                service.sendBroadcast(backgroundIntent);
            }
            intent = new Intent("com.tallalix.moodlockscreen.action.download_success");
            intent.putExtra("decompress_result", true);
            service.sendBroadcast(intent);
            TaskManager.startResourceReport(service.getApplicationContext(), ((LockscreenApplication)service.getApplication()).getUpdateList());
        } else {
            Log.i("LockscreenService", "DeCompressAsyncTask decompress error");
            intent = new Intent("com.tallalix.moodlockscreen.action.decompress");
            intent.putExtra("decompress_result", false);
            service.sendBroadcast(intent);
        }
        // Runs on both paths, so a failed decompress does not leave the service marked busy.
        service.isUpdating = false;
    }

    DecompressCallback(LockscreenService service, byte ignored) {
        this(service);
    }
}
