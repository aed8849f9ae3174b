/*
 * Reacts to update-service replies on the settings screen. Every message first dismisses the
 * checking dialog. Code 2 shows the latest-version dialog, code 3 shows a network error toast, and
 * code 99 either reopens the checking dialog or shows a downloading toast.
 */
package com.tallalix.moodlockscreen.settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class SettingsHandlerCallback implements Handler.Callback {
    final SettingsActivity activity;

    private SettingsHandlerCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    SettingsHandlerCallback(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        activity.checkingDialog.dismiss();
        switch (msg.what) {
            case 2:
                // Show no new version dialog
                activity.latestVersionDialog.show();

                break;

            case 3:
                // Show network error
                AppUtil.showToast(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.please_check_network),
                        Toast.LENGTH_SHORT);

                break;

            case 99:
                // Downloading result
                Log.i("jsmith",
                        "UPDATE_REQUEST_DOWNLOADING_RESULT:"
                                + msg.obj);
                // For code 99, obj must be a non-null Boolean; anything else throws on the cast or
                // on unboxing.
                boolean isDown = (Boolean) msg.obj;
                if (isDown) {
                    activity.checkingDialog.show();
                } else {
                    AppUtil.showToast(activity.getApplicationContext(),
                            activity.getString(R.string.update_downloading),
                            Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
