/*
 * Handles preview callbacks for the update dialog. Starting a preview sends UpdateSelfService an
 * intent with startFlag 3, clears the dialog-shown preference and closes the activity. Stopping a
 * preview only closes it.
 */
package com.tallalix.moodlockscreen.update;

import android.content.Context;
import android.content.Intent;

import com.tallalix.moodlockscreen.service.UpdateSelfService;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.widget.PreviewListener;

final class UpdateDialogListener implements PreviewListener {

    UpdateDialogListener(UpdateDialogActivity activity) {
        this.activity = activity;
    }

    final UpdateDialogActivity activity;

    @Override
    public void onPreviewStart() {
        final Context context = activity.getApplicationContext();

        Intent intent = new Intent(context,UpdateSelfService.class);
        intent.putExtra("startFlag", 3);
        // Limits the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startService(intent);

        SettingsPrefs.setDialogShown(false);
        activity.finish();
    }

    @Override
    public void onPreviewStop() {
        activity.finish();
    }
}
