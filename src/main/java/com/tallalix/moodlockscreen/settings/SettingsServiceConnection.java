/*
 * Links the settings activity to the update service. On connect it stores a messenger for the
 * service and one for the activity's handler, then asks for an update check. On disconnect it
 * clears both messengers and clears the activity's handler.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class SettingsServiceConnection implements ServiceConnection {
    final SettingsActivity activity;

    private SettingsServiceConnection(SettingsActivity activity) {
        this.activity = activity;
    }

    SettingsServiceConnection(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Connected to magazine update service
        activity.serviceMessenger = new Messenger(service);
        // Both messengers are set before requestCheckUpdate runs.
        activity.clientMessenger = new Messenger(activity.handler);
        SettingsActivity.requestCheckUpdate(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Service has been disconnected.
        activity.serviceMessenger = null;
        activity.clientMessenger = null;

        SettingsActivity.clearHandler(activity);
    }
}
