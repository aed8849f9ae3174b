/*
 * Handles the result of the SUBSCRIBE_INFO task started by the option button. On success it merges
 * the server list into the locally stored items, puts the merged list on the application, and
 * starts an UPDATE_STATE task handled by UpdateCheckCallback. On failure it stops the button
 * animation and shows an HTTP error toast.
 */
package com.tallalix.moodlockscreen.settings;

import android.widget.Toast;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.util.List;

final class SubscribeUpdateCallback implements ResultCallback {
    final SubscribeActivity activity;

    private SubscribeUpdateCallback(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean result, Object args) {
        // args is taken to be a List of SubscribeItem, and the cast happens before the
        // back-pressed check.
        List<SubscribeItem> serverSortList = (List<SubscribeItem>)args;
        // Once back was pressed, it returns without touching any view or starting the next task.
        if(activity.backPressed){
            return;
        }
        activity.optionButton.setEnabled(true);
        if (result) {
            // A fresh list is built from the application instance instead of using
            // activity.sortList, so the grid's list is left unchanged.
            SubscribeSortList sortList = new SubscribeSortList(LockscreenApplication.instance);
            sortList.loadItems();
            sortList.mergeItems(serverSortList);
            List<SubscribeItem> tempList = sortList.getItems();
            ((LockscreenApplication) activity.getApplication()).setSettingList(tempList);
            // On this path the button is enabled, but its animation is not cleared here.
            TaskManager.getInstance().startTask(TaskType.UPDATE_STATE, activity.getApplicationContext(), new UpdateCheckCallback(activity, (byte) 0));
        } else {
            activity.optionButton.clearAnimation();
            activity.optionButton.setEnabled(true);
            AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.update_error_http), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The byte argument is ignored, and this constructor just delegates.
     */
    SubscribeUpdateCallback(SubscribeActivity activity, byte b) {
        this(activity);
    }
}
