/*
 * Restores the activity's download state off the UI thread, then on the UI thread picks the view
 * from activity.state. IDLE requests the update list when allDownloadsFinished returns true, and
 * FINISH shows the application's cached list or the up-to-date tip. Any other state leaves the
 * view unchanged.
 */
package com.tallalix.moodlockscreen.update;

import android.os.AsyncTask;
import android.view.View;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;

import java.util.List;

final class UpdateTask extends AsyncTask {
    final UpdateMainActivity activity;

    private UpdateTask(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }

    UpdateTask(UpdateMainActivity updateMainActivity, byte ignored) {
        this(updateMainActivity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // onPostExecute reads activity.state only after this call has returned.
        UpdateMainActivity.restoreDownloadState(activity);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if(activity.state == UpdateState.IDLE) {
            // The text is reset before the check, so it shows the update label even when the
            // update list is not requested.
            activity.updateText.setText(activity.getString(R.string.textview_update));
            // With no download running or left over, the magazine list is requested.
            if (activity.allDownloadsFinished()) {
                UpdateMainActivity.loadUpdateInfo(activity);
            }
        }
        else if(activity.state == UpdateState.FINISH) {
            List list = ((LockscreenApplication) activity.getApplication()).getUpdateList();
            // With no cached list, new-available is cleared and the tip replaces the progress
            // views.
            if(list != null) {
                activity.zipList.setZipItems(list);
                activity.uiHandler.removeMessages(1);
                activity.uiHandler.obtainMessage(1).sendToTarget();
            }
            else {
                SettingsPrefs.setNewAvailable(false);
                activity.networkTip.setText(R.string.islatest_update);
                activity.networkTip.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.loadingProgress.setVisibility(View.INVISIBLE);
            }
        }

        super.onPostExecute(result);
    }
}
