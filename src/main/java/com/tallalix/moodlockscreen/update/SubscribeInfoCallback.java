/*
 * Receives the subscription list, merges it into the stored SubscribeSortList, publishes the
 * merged list to the application and starts the detail download. On failure it shows the network
 * tip instead.
 */
package com.tallalix.moodlockscreen.update;

import android.util.Log;
import android.view.View;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;

import java.util.List;

final class SubscribeInfoCallback implements ResultCallback {
    final UpdateMainActivity activity;

    private SubscribeInfoCallback(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }

    SubscribeInfoCallback(UpdateMainActivity updateMainActivity, byte ignored) {
        this(updateMainActivity);
    }

    @Override
    public final void onResult(boolean success, Object result) {
        // The cast comes first, so a non-List result throws ClassCastException before enabled is
        // checked.
        List list = (List)result;
        // When the activity is not enabled, the result is dropped, success or failure, and no
        // detail download starts.
        if (activity.enabled) {
            if (success) {
                // The fetched items are merged into SubscribeSortList and the merged list replaces
                // the application's setting list. The detail download then continues in
                // DetailInfoCallback.
                // The stored rows are loaded first, so that each keeps the user's choice.
                SubscribeSortList mergeList = new SubscribeSortList(activity.getApplicationContext());
                mergeList.loadItems();
                mergeList.mergeItems(list);
                // From here list is the merged list, not the fetched one, so the log and the
                // application see the merged items.
                list = mergeList.getItems();

                ((LockscreenApplication)activity.getApplication()).setSettingList(list);
                Log.i("tmoreno update main subscrbinfo : ", list+"");

                TaskManager.getInstance().startTask(
                        TaskType.DOWNLOAD_INFO_DETAIL,
                        activity.getApplicationContext(),
                        new DetailInfoCallback(activity, ((byte)0)));
            }
            else {
                // The failure branch sets no tip text, so networkTip shows whatever text it
                // already has.
                activity.scrollParent.setVisibility(View.INVISIBLE);
                activity.networkTip.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.loadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
