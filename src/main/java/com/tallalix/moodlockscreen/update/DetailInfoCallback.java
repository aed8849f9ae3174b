/*
 * Handles the result of the detail download started by SubscribeInfoCallback. A non-empty list is
 * sorted by code and each item gets a local cache path. The url-to-path map is then rebuilt, and
 * the list goes to the zip list's database and to the application. An empty list marks the update
 * finished and shows either the cached list or the up-to-date tip, and a failure shows the
 * no-network tip.
 */
package com.tallalix.moodlockscreen.update;

import android.view.View;

import android.widget.Toast;
import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class DetailInfoCallback implements ResultCallback {
    final UpdateMainActivity activity;

    private DetailInfoCallback(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }

    DetailInfoCallback(UpdateMainActivity updateMainActivity, byte ignored) {
        this(updateMainActivity);
    }

    @Override
    public final void onResult(boolean success, Object result) {
        // The cast runs before success is checked, so a result that is not a List throws
        // ClassCastException even on failure.
        List list = (List)result;
        if(success) {
            // If either the list or zipList is null, a successful result changes nothing.
            if((list != null) && (activity.zipList != null)) {
                if(list.size() > 0) {
                    // Removing first leaves exactly one message 1 queued however often results
                    // arrive.
                    activity.uiHandler.removeMessages(1);
                    activity.uiHandler.obtainMessage(1).sendToTarget();
                    // A fresh map each time, so keys from earlier results do not survive.
                    activity.fileNames = new HashMap();
                    // This sorts by AppUpdateInfo.compareTo, which gives ascending code.
                    Collections.sort(list);

                    for(Object item : list) {
                        AppUpdateInfo info = (AppUpdateInfo)item;
                        String key = AppUtil.encodeUrl(info.getUrl());
                        String path = info.getUrl();
                        // The substring keeps the leading slash, so a url ending in /b.zip gives
                        // /b.zip; a url with no slash makes lastIndexOf return -1 and substring
                        // throw.
                        path = path.substring(path.lastIndexOf("/"));
                        path = AppUtil.getMoodLockPath(activity.getApplicationContext(), "Cache/") + File.separator + path;

                        info.setLocalPath(path);
                        // Items with the same encoded url overwrite each other, keeping the last
                        // one in sorted order.
                        activity.fileNames.put(key, path);
                    }

                    activity.zipList.saveToDatabase(list);
                    ((LockscreenApplication)activity.getApplication()).setUpdateList(list);
                }
                else {
                    activity.state = UpdateState.FINISH;
                    activity.progressBar.setProgress(100);
                    activity.updateText.setText(activity.getString(R.string.finish));
                    SettingsPrefs.setNewAvailable(false);
                    List cachedList = ((LockscreenApplication)activity.getApplication()).getUpdateList();
                    // A list cached by an earlier result is shown again with a toast; without one,
                    // the tip text replaces the progress views.
                    if(cachedList != null) {
                        activity.zipList.setZipItems(cachedList);
                        activity.uiHandler.removeMessages(1);
                        activity.uiHandler.obtainMessage(1).sendToTarget();
                        AppUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.islatest_update), Toast.LENGTH_SHORT);
                    }
                    else {
                        SettingsPrefs.setNewAvailable(false);
                        activity.networkTip.setText(R.string.islatest_update);
                        activity.networkTip.setVisibility(View.VISIBLE);
                        activity.progressBar.setVisibility(View.INVISIBLE);
                        activity.loadingProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return;
        }

        activity.scrollParent.setVisibility(View.INVISIBLE);
        activity.networkTip.setVisibility(View.VISIBLE);
        activity.networkTip.setText(R.string.no_network);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.loadingProgress.setVisibility(View.INVISIBLE);
    }
}
