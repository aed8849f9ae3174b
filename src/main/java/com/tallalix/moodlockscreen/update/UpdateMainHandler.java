/*
 * Runs the update activity's screen changes in response to messages. What 1 hides the loading
 * spinner and shows the progress bar and extracted zip items. What 5 handles a decompression
 * error: it sets state FAILED, shows the retry button, clears Pictures/ and the picture rows, and
 * sets the update-failed flag. What 6 handles completion: it clears the download rows and Cache/,
 * sets state FINISH, and records the update time. It writes activity.state, which
 * UpdateMainClickListener reads. Any other message is ignored.
 */
package com.tallalix.moodlockscreen.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class UpdateMainHandler extends Handler {

    UpdateMainHandler(UpdateMainActivity activity) {
        this.activity = activity;
    }

    final UpdateMainActivity activity;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                activity.loadingProgress.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                UpdateMainActivity.showZipItems(activity);
                activity.scrollParent.setVisibility(View.VISIBLE);
                break;
            case 5:
                activity.state = UpdateState.FAILED;
                // The bar is filled even on failure, so it reads as ended rather than stalled.
                activity.progressBar.setProgress(100);
                activity.updateText.setText(activity
                        .getString(R.string.textview_update));
                // Showing the button lets the FAILED branch of the click listener restart the
                // download.
                activity.updateButton.setVisibility(View.VISIBLE);
                Log.i("UpdateMainActivity", "UNCOMPRESS_ZIP_ERROR");
                AppUtil.showToast(
                        activity,
                        activity.getString(R.string.update_error_decompress),
                        Toast.LENGTH_SHORT);
                // Removes partly extracted pictures and their database rows, so no half-written
                // update stays visible.
                AppUtil.clearDirectory(activity.getApplicationContext(),
                        "Pictures/");
                activity.getContentResolver().delete(MagazineContract.picInfoUri,
                                  null, null);
                SettingsPrefs.setUpdateFailed(true);
                break;
            case 6:
                // Download records and cached files are no longer needed once the update has been
                // applied.
                activity.getApplicationContext().getContentResolver()
                        .delete(MagazineContract.downloadUri,
                                          null, null);
                AppUtil.clearDirectory(
                        activity.getApplicationContext(),
                        "Cache/");
                activity.state = UpdateState.FINISH;
                activity.progressBar.setProgress(100);
                activity.updateText.setText(activity
                                .getString(R.string.finish));
                SettingsPrefs.setUpdateFailed(false);
                // Stores the current time as the last background update, and clears the
                // new-available flag so the update is not offered again.
                SettingsPrefs.setLastBgAutoUpdate(new Date(System.currentTimeMillis()));
                SettingsPrefs.setNewAvailable(false);
                break;
        }
    }


}
