/*
 * Dialog listener whose onPreviewStart stops LockscreenService and swaps the start and stop
 * buttons back. onPreviewStop does nothing.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.Intent;
import android.view.View;

import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.PreviewListener;

final class StopServiceCallback implements PreviewListener {
    final SubscribeActivity activity;

    private StopServiceCallback(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewStart() {
        // The service is checked again at confirm time. If it is no longer running, nothing
        // happens: the preference is unchanged and the buttons are not swapped.
        if (AppUtil.isServiceRunning(activity.getApplicationContext(), LockscreenService.class.getName())) {
            SettingsPrefs.setLockscreenServiceState(false);
            // The stop-action broadcast goes out first. The service is then stopped through an
            // explicit intent.
            activity.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.stop_service"));
            Intent stop = new Intent(activity, LockscreenService.class);
            activity.stopService(stop);
            activity.stopButton.setVisibility(View.GONE);
            activity.startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The byte argument is ignored.
     */
    StopServiceCallback(SubscribeActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void onPreviewStop() {
    }
}
