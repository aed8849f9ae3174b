/*
 * Turns the download broadcasts into changes on UpdateMainActivity. Success and decompress results
 * queue handler messages and set state. A failure stops the download manager, resets the progress
 * bar and text, and may show a toast chosen by the reason extra. Each progress broadcast posts a
 * ProgressTicker to the worker handler, which writes the scaled value to the progress bar.
 */
package com.tallalix.moodlockscreen.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class DownloadReceiver extends BroadcastReceiver {
    final UpdateMainActivity activity;

    private DownloadReceiver(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }

    DownloadReceiver(UpdateMainActivity updateMainActivity, byte ignored) {
        this(updateMainActivity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.tallalix.moodlockscreen.action.download_success")) {
            Log.i("kvarga", "receive ACTION_DOWNLOAD_SUCCESS");
            // Pending message 2 is dropped and message 6 is removed before being sent, so one
            // message 6 is queued.
            activity.uiHandler.removeMessages(2);
            activity.uiHandler.removeMessages(6);
            activity.uiHandler.obtainMessage(6).sendToTarget();
            activity.state = UpdateState.FINISH;
        }
        else if(intent.getAction().equals("com.tallalix.moodlockscreen.action.download_failed")) {
            Log.i("kvarga", "receive ACTION_DOWNLOAD_FAIL");
            activity.state = UpdateState.FAILED;
            activity.uiHandler.removeMessages(2);
            activity.progressBar.setProgress(100);
            activity.updateText.setText(activity.getString(R.string.textview_update));
            activity.downloadManager.stop();
            // A missing reason reads as 0; only reasons 5, 3 and 2 show a toast, and any other
            // value fails with no toast after the progress reset.
            switch(intent.getIntExtra("download_fail_reason", 0)) {
                case 5: {
                    AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.failed_download_network), Toast.LENGTH_SHORT);
                    break;
                }
                case 3: {
                    AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.update_error_decompress), Toast.LENGTH_SHORT);
                    break;
                }
                case 2: {
                    AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.update_error_bad_sdcard), Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
        else if(intent.getAction().equals("com.tallalix.moodlockscreen.action.decompress")) {
            // A missing decompress_result counts as false, so it takes the failure branch, which
            // sets FAILED and queues one message 5.
            if(intent.getBooleanExtra("decompress_result", false)) {
                activity.uiHandler.removeMessages(6);
                activity.uiHandler.obtainMessage(6).sendToTarget();
            }
            else {
                activity.uiHandler.removeMessages(2);
                Log.i("kvarga", "receive ACTION_DECOMPRESS_ZIP");
                activity.state = UpdateState.FAILED;
                activity.uiHandler.removeMessages(5);
                activity.uiHandler.obtainMessage(5).sendToTarget();
            }
        }
        else {
            // Broadcasts with any other action are ignored.
            if(!intent.getAction().equals("com.tallalix.moodlockscreen.action.update_progress")) {
                return;
            }

            // Only the first progress broadcast of a run changes state and the button text; later
            // ones just post a ticker.
            if(activity.state != UpdateState.UPDATING) {
                activity.state = UpdateState.UPDATING;
                activity.updateText.setText(activity.getString(R.string.download_cancel));
            }

            activity.workerHandler.post(new ProgressTicker(this));
        }
    }
}
