/*
 * Continues the update once the subscription list has been fetched. On success it loads the
 * subscription items, stores them as the application's setting list and starts the UPDATE_STATE
 * task with the service's downloadListener. On failure it ends the update run and clears both busy
 * flags.
 */
package com.tallalix.moodlockscreen.service;

import android.util.Log;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;

import java.util.List;

final class SubscribeListCallback implements ResultCallback {

    final LockscreenService service;

    private SubscribeListCallback(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final void onResult(boolean flag, Object obj) {
        if (flag) {
            SubscribeSortList sortList = new SubscribeSortList(service.getApplicationContext());
            // Items must be loaded before getItems is read.
            sortList.loadItems();
            List<SubscribeItem> list = sortList.getItems();
            ((LockscreenApplication) service.getApplication()).setSettingList(list);
            TaskManager.getInstance().startTask(TaskType.UPDATE_STATE, service.getApplicationContext(), service.downloadListener);
            Log.i("LockscreenService", "get subscribe list success,start to check update state");
        } else {
            service.isUpdating = false;
            SettingsPrefs.setBackgroundUpdating(false);
            Log.i("LockscreenService", "network failed when get subscribe info");
        }
    }

    SubscribeListCallback(LockscreenService service, byte ignored) {
        this(service);
    }
}
