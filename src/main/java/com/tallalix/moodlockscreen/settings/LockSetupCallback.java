/*
 * Handles the two buttons of the tutorial-finish dialog built in SubscribeClickListener. Each
 * button hides the tutorial, marks the lock service enabled and starts LockscreenService.
 * onPreviewStart then also tries to open the system screen-lock chooser.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.widget.PreviewListener;

public final class LockSetupCallback implements PreviewListener {
    final SubscribeActivity activity;

    public LockSetupCallback(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewStart() {
        // These steps match onPreviewStop and the configSysLock click branch, so a change here
        // should be made in all three.
        SettingsPrefs.clearFirstStart();
        activity.tutorialLayout.setVisibility(View.GONE);
        SettingsPrefs.setLockscreenServiceState(true);
        Intent lockService = new Intent(activity, LockscreenService.class);
        // setPackage ties the service intent to this app's own package.
        lockService.setPackage(activity.getPackageName());
        activity.startService(lockService);
        // The chooser component is named directly because it may be absent. If startActivity
        // throws, the general settings screen is opened instead.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
            activity.startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public final void onPreviewStop() {
        SettingsPrefs.clearFirstStart();
        activity.tutorialLayout.setVisibility(View.GONE);
        SettingsPrefs.setLockscreenServiceState(true);
        Intent lockService = new Intent(activity, LockscreenService.class);
        lockService.setPackage(activity.getPackageName());
        activity.startService(lockService);
    }
}
