/*
 * Routes the service's broadcasts by action. Screen-off and lock actions start LockscreenActivity
 * unless a call is active. Release clears paused and, on Wi-Fi, starts an app version check.
 * checkUpdate starts a content update check, and start_download resumes from the stored lists or
 * falls back to checkUpdate. The stop actions halt the download, and stop_service also stops the
 * service. paused and checkPending are shared with CallStateListener, and isUpdating and
 * downloadPending with the update callbacks.
 */
package com.tallalix.moodlockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tallalix.moodlockscreen.LockscreenActivity;
import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;

import java.util.Calendar;
import java.util.Date;

final class LockscreenReceiver extends BroadcastReceiver {
    final LockscreenService service;

    LockscreenReceiver(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("LockscreenService", "onReceive action = " + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)
                || "com.tallalix.moodlockscreen.action.lockscreen".equals(action)) {
            // Runs before the call check, so it happens even when the lock event is then ignored.
            service.enableBootReceiver();
            // no lock screen while a call is active
            if(service.checkPending) {
                return;
            }
            // Marks the lock screen as showing; CallStateListener and DecompressCallback read this
            // flag.
            service.paused = true;
            try {
                Intent lockIntent = new Intent();
                lockIntent.setClass(service.getApplicationContext(), LockscreenActivity.class);
                // A new task is needed because the start comes from a non-activity context.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.getApplicationContext().startActivity(lockIntent);
                Log.i("LockscreenService", "start lockscreen activity");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("LockscreenService", "start activity error");
            }
        } else if ("com.tallalix.moodlockscreen.action.releaselockscreen".equals(action)) {
            service.enableBootReceiver();
            // Clearing paused means a call arriving now will not send a release or set
            // stopRequested.
            service.paused = false;
            // The app version check only runs on a connected Wi-Fi network.
            if (!SettingsPrefs.isUpdateDisabled()) {
                ConnectivityManager connectivityManager = (ConnectivityManager)service.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    Calendar calendar = Calendar.getInstance();
                    // Day of year now and at the last check. These are only logged; the
                    // check runs on every release while on Wi-Fi.
                    int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTime(SettingsPrefs.getLastUpdateDate());
                    int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
                    Log.i("LockscreenService", "checkUpdateApp,nowDay:" + nowDay + ",lastDay:" + lastDay);
                    TaskManager.getInstance().startTask(TaskType.APP_VERSION_CHECK, service, null);
                    // The last-check date is stored right after starting the task, not when it
                    // finishes.
                    SettingsPrefs.setLastUpdateDate(new Date());
                }
            }
        } else if ("com.tallalix.checkUpdate".equals(action)) {
            // Marks the update as check-triggered, so a successful decompress resets the update
            // count.
            service.downloadPending = true;
            LockscreenService.checkForUpdate(service);
        } else if ("com.tallalix.moodlockscreen.action.stop_service".equals(action)) {
            // The download is stopped before the service stops itself; the download cache is
            // cleared afterwards.
            LockscreenService.stopDownload(service);
            service.stopSelf();
            UpdateClient.clearDownloadCache(service.getApplicationContext());
        } else if ("com.tallalix.moodlockscreen.action.start_download".equals(action)) {
            // A download started this way clears downloadPending, so its success leaves the update
            // count unchanged.
            service.downloadPending = false;
            service.isUpdating = true;
            // Both lists must be present; they are filled by DownloadInfoCallback (update list)
            // and SubscribeListCallback (setting list).
            if (((LockscreenApplication)service.getApplication()).getUpdateList() != null && ((LockscreenApplication)service.getApplication()).getSettingList() != null) {
                Log.i(" jdoe ACTION_START_DOWNLOAD : ", "" + ((LockscreenApplication)service.getApplication()).getUpdateList());
                LockscreenService.startDownload(service, ((LockscreenApplication)service.getApplication()).getUpdateList());
            } else {
                service.isUpdating = false;
                // Without them, a full check is requested instead by broadcasting checkUpdate,
                // which the checkUpdate branch above handles.
                service.sendBroadcast(new Intent("com.tallalix.checkUpdate"));
            }
        } else if ("com.tallalix.moodlockscreen.action.stop_download".equals(action)) {
            LockscreenService.stopDownload(service);
        } else {
            // User-present events are matched but cause no action.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    }
}
