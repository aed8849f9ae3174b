/*
 * Routes clicks in the update screen by view id. The title exits, and the network-unavailable view
 * retries loading through checkNetworkAndLoad. The update button reads activity.state without
 * changing it. FINISH clears the update-failed flag and exits, UPDATING stops the download, and
 * FAILED starts it again. Any other state starts a download only when the network is available,
 * otherwise it shows a toast.
 */
package com.tallalix.moodlockscreen.update;

import android.app.Application;
import android.view.View;
import android.widget.Toast;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class UpdateMainClickListener implements View.OnClickListener {

    UpdateMainClickListener(UpdateMainActivity activity) {
        this.activity = activity;
    }

    final UpdateMainActivity activity;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title:
            activity.exit();
            break;
        case R.id.btnUpdate:
            // After a finished update, the button becomes a close action and clears the failure
            // flag so a later check does not treat it as failed.
            if (activity.state == UpdateState.FINISH) {
                SettingsPrefs.setUpdateFailed(false);
                activity.exit();
            } else if (activity.state == UpdateState.UPDATING
                    || activity.state == UpdateState.FAILED) {
                // UPDATING cancels the update, FAILED starts it again.
                if (activity.state == UpdateState.UPDATING) {
                    UpdateMainActivity.stopDownload(activity);
                } else {
                    UpdateMainActivity.startDownload(activity);
                }
            } else {
                // This branch covers every state other than FINISH, UPDATING and FAILED.
                if(AppUtil.isNetworkAvailable(activity.getApplicationContext())){
                    final Application application = activity.getApplication();
                    // Subscription settings are requested only when the application holds none.
                    // The download starts as soon as startTask returns, whether or not they were
                    // fetched.
                    if (((LockscreenApplication) application)
                            .getSettingList() == null) {
                        // The callback gets the activity so the subscription result can be
                        // delivered back to this screen.
                        TaskManager.getInstance().startTask(
                                TaskType.SUBSCRIBE_INFO,
                                activity.getApplicationContext(),
                                new SubscribeInfoCallback(activity, (byte) 0));
                    }
                    UpdateMainActivity.startDownload(activity);
                }else{
                    AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.please_check_network), Toast.LENGTH_SHORT);
                }

            }
            break;
        case R.id.update_network_unavailable:
            activity.checkNetworkAndLoad();
            break;
        // Clicks from any other view are ignored.
        default:
            break;
        }
    }

}
