/*
 * Handles clicks on the subscription screen, choosing a branch by view id and reaching shared
 * state only through the activity's fields. The branches start or stop LockscreenService and swap
 * the start and stop buttons. Another branch either opens the update screen or starts a
 * SUBSCRIBE_INFO task whose result goes to SubscribeUpdateCallback. Other branches open
 * SettingsActivity or drive the tutorial. Every branch except the two settings ones first records
 * an event with StatisticalLightLogger.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

final class SubscribeClickListener implements View.OnClickListener {
    final SubscribeActivity activity;
    private SubscribeClickListener(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The preference is set to true before the service starts. The stop button is then
            // shown and the start button hidden.
            case R.id.startMagazineLock:
                StatisticalLightLogger.recordEvent(activity, "00070021");
                SettingsPrefs.setLockscreenServiceState(true);
                Intent service = new Intent(activity, LockscreenService.class);
                service.setPackage(activity.getPackageName());
                activity.startService(service);
                activity.stopButton.setVisibility(View.VISIBLE);
                activity.startButton.setVisibility(View.GONE);
                break;
            case R.id.stopMagazineLock:
                StatisticalLightLogger.recordEvent(activity, "00070022");
                // Confirmation is asked for only while the service is running. Otherwise there is
                // nothing to stop, so the preference is cleared and the buttons are swapped
                // directly.
                if (AppUtil.isServiceRunning(activity.getApplicationContext(), LockscreenService.class.getName())) {
                    activity.stopDialog.show();
                } else {
                    SettingsPrefs.setLockscreenServiceState(false);
                    activity.stopButton.setVisibility(View.GONE);
                    activity.startButton.setVisibility(View.VISIBLE);
                }
                break;
            // This branch and R.id.option run the same code, so any change must be made in both.
            case R.id.option_relativelayout:
                StatisticalLightLogger.recordEvent(activity, "00070031");
                // The button is disabled and animated only when updateAnimation exists. The
                // no-network branch below undoes this, and otherwise SubscribeUpdateCallback
                // re-enables the button.
                if (activity.updateAnimation != null) {
                    activity.optionButton.startAnimation(activity.updateAnimation);
                    activity.optionButton.setEnabled(false);
                }
                if(AppUtil.isNetworkAvailable(activity.getApplicationContext())){
                    // If a newer version is already known, the update screen opens. Otherwise the
                    // subscription info is fetched in the background.
                    if(SettingsPrefs.isNewAvailable()){
                        Intent updateIntent = new Intent(activity, UpdateMainActivity.class);
                        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(updateIntent);
                    } else {
                        TaskManager.getInstance().startTask(TaskType.SUBSCRIBE_INFO, activity.getApplicationContext(), new SubscribeUpdateCallback(activity, (byte) 0));
                    }
                } else {
                    // Without a network the disable and the animation are undone at once, before
                    // the toast, so the button can be tapped again.
                    activity.optionButton.setEnabled(true);
                    activity.optionButton.clearAnimation();
                    AppUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.network_is_not_avaliable), Toast.LENGTH_SHORT);
                }
                break;
            // This id and picscenter_settings_relativelayout both open SettingsActivity. CLEAR_TOP
            // closes any activities above an existing SettingsActivity in its task.
            case R.id.picscenter_settings:
                Intent config = new Intent(activity, SettingsActivity.class);
                config.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                config.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(config);
                break;
            case R.id.picscenter_settings_relativelayout:
                Intent configure = new Intent(activity, SettingsActivity.class);
                configure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                configure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(configure);
                break;
            // Same as the option_relativelayout branch, so keep the two in step.
            case R.id.option:
                StatisticalLightLogger.recordEvent(activity, "00070031");
                if (activity.updateAnimation != null) {
                    activity.optionButton.startAnimation(activity.updateAnimation);
                    activity.optionButton.setEnabled(false);
                }
                if(AppUtil.isNetworkAvailable(activity.getApplicationContext())){
                    if(SettingsPrefs.isNewAvailable()){
                        Intent updateIntent = new Intent(activity, UpdateMainActivity.class);
                        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(updateIntent);
                    } else {
                        TaskManager.getInstance().startTask(TaskType.SUBSCRIBE_INFO, activity.getApplicationContext(), new SubscribeUpdateCallback(activity, (byte) 0));
                    }
                } else {
                    activity.optionButton.setEnabled(true);
                    activity.optionButton.clearAnimation();
                    AppUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.network_is_not_avaliable), Toast.LENGTH_SHORT);
                }
                break;
            // Same sequence as LockSetupCallback.onPreviewStart: it hides the tutorial, enables
            // and starts the service, then opens the lock chooser.
            case R.id.configSysLock:
                StatisticalLightLogger.recordEvent(activity, "00070003");
                SettingsPrefs.clearFirstStart();
                activity.tutorialLayout.setVisibility(View.GONE);
                SettingsPrefs.setLockscreenServiceState(true);
                Intent lockService = new Intent(activity, LockscreenService.class);
                lockService.setPackage(activity.getPackageName());
                activity.startService(lockService);
                // The chooser is opened first, falling back to general settings. A failure of both
                // is ignored.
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
                break;
            // Shows a type-1 dialog with settings and know buttons. The setup itself happens only
            // in LockSetupCallback when a button is pressed.
            case R.id.finishTutorial:
                StatisticalLightLogger.recordEvent(activity, "00070004");
                TallalixDialog$Builder builder = new TallalixDialog$Builder(activity);
                builder.setContent(activity.getString(R.string.message_show));
                builder.setType(1);
                builder.setButtonListener(new LockSetupCallback(activity));
                builder.setPositiveText(activity.getString(R.string.settings));
                builder.setNegativeText(activity.getString(R.string.know));
                TallalixDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    /**
     * The byte argument is ignored.
     */
    SubscribeClickListener(SubscribeActivity activity, byte b) {
        this(activity);
    }
}
