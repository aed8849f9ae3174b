/*
 * Turns the app's APK download broadcasts into short toasts shown through the settings activity it
 * holds. A start action shows the downloading message. A finish action shows nothing when its
 * boolean result extra is true, and otherwise picks an error message from the integer error-type
 * extra.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class ApkDownloadReceiver extends BroadcastReceiver {
    final SettingsActivity activity;

    private ApkDownloadReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Package-visible entry point that delegates to the private constructor; the byte argument is
     * never read and only selects this overload.
     */
    ApkDownloadReceiver(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both branches call getAction() directly, so every delivered intent must carry an action;
        // any action other than these two is ignored.
        if (intent.getAction().equals("com.tallalix.moodlockscreen.action.start_download_apk")) {
            AppUtil.showToast(
                    activity.getApplicationContext(),
                    activity.getString(R.string.update_downloading),
                    Toast.LENGTH_SHORT);
        } else if (intent.getAction().equals("com.tallalix.moodlockscreen.action.finish_download_apk")) {
            // A missing result extra reads as false, so the download is treated as failed.
            boolean result = intent.getBooleanExtra("apk_download_result", false);
            if (!result) {
                // A missing error type reads as 0 and shows the HTTP error message; types other
                // than 0, 1 and 2 show nothing.
                int errorType = intent.getIntExtra("apk_download_error_type", 0);
                switch (errorType) {
                    case 0:
                        // http error
                        AppUtil.showToast(activity.getApplicationContext(),
                                activity.getString(R.string.update_error_http),
                                Toast.LENGTH_SHORT);

                        break;
                    case 1:
                        // no space left
                        AppUtil.showToast(activity.getApplicationContext(),
                                activity.getString(R.string.update_error_no_space),
                                Toast.LENGTH_SHORT);

                        break;

                    case 2:
                        // bad sdcard
                        AppUtil.showToast(activity.getApplicationContext(),
                                activity.getString(R.string.update_error_bad_sdcard),
                                Toast.LENGTH_SHORT);

                        break;
                    default:
                        // ignored now
                        break;
                }
            }
        }
    }
}
