/*
 * Dispatches clicks on the settings screen by view id. The update-plan row shows the activity's
 * plan dialog, the lock row opens the system lock-screen settings, the version row starts an
 * update check, and the title closes the activity. The first three rows also record a statistics
 * event. An update check reuses the bound update service when the activity already holds its
 * messenger; otherwise it binds the service, after which SettingsServiceConnection sends the
 * request.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

final class SettingsClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    private SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    SettingsClickListener(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            case R.id.magazine_settings_update_plan_layout:
                StatisticalLightLogger.recordEvent(activity, "00070041");
                activity.updatePlanDialog.show();
                break;
            case R.id.magazine_settings_disable_syslock_layout:
                StatisticalLightLogger.recordEvent(activity, "00070042");
                Intent intent = new Intent();
                // Explicit component for the system settings app's lock-type chooser.
                // startActivity throws when that activity does not exist on the device, and the
                // catch turns that into the fallback below.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
                intent.setComponent(cn);
                // launch disable system screenlock
                boolean exist = true;
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    exist = false;
                }
                if (!exist) {
                    // fall back to the general settings screen
                    try {
                        Intent nextIntent = new Intent();
                        nextIntent.setAction("android.settings.SETTINGS");
                        // If even the general settings screen cannot be opened, the exception is
                        // swallowed and the click has no effect.
                        activity.startActivity(nextIntent);
                    } catch (Exception ex) {

                    }
                }
                break;
            case R.id.magazine_settings_version_check_layout:
                StatisticalLightLogger.recordEvent(activity, "00070043");
                if (AppUtil.isNetworkAvailable(activity.getApplicationContext())) {
                    // A manual check clears a pending new-version flag and hides its badge icon.
                    if (SettingsPrefs.isNewVersionAvailable()) {
                        activity.newAvailableIcon.setVisibility(View.INVISIBLE);
                        SettingsPrefs.setNewVersionAvailable(false);
                    }

                    // serviceMessenger is non-null only while the service is bound.
                    // SettingsOutsideTouchListener clears it, so a later check binds again.
                    if (activity.serviceMessenger != null) {
                        SettingsActivity.requestCheckUpdate(activity);
                    } else {
                        SettingsActivity.bindUpdateService(activity, activity.getApplicationContext());
                    }
                } else {
                    AppUtil.showToast(activity.getApplicationContext(),
                            activity.getResources().getString(R.string.please_check_network),
                            Toast.LENGTH_SHORT);
                }
                break;

            case R.id.title:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
