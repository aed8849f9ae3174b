/*
 * Checks in the background whether a newer app version exists and stores the answer in
 * SettingsPrefs. Nothing is passed back to the caller, and the context is released once the task
 * finishes.
 */
package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;

public class AppVersionCheckTask extends AsyncTask {

    private Context context;

    public AppVersionCheckTask(Context context) {
        this.context = context;
    }


    @Override
    protected Object doInBackground(Object... params) {
        // Only a result of exactly 0 from UpdateClient.checkUpdate sets the new-version flag;
        // every other value clears it.
        boolean isNeededUpdate = (UpdateClient.checkUpdate(context) == 0);
        if (isNeededUpdate) {
            SettingsPrefs.setNewVersionAvailable(true);
        } else {
            SettingsPrefs.setNewVersionAvailable(false);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        context = null;
    }

}
