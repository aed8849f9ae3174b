/*
 * When a touch lands outside the dialog, asks a bound update service to unbind with message code 7
 * and drops the activity's service messenger.
 */
package com.tallalix.moodlockscreen.settings;

import android.os.Message;
import android.os.RemoteException;

import com.tallalix.moodlockscreen.widget.OutsideTouchListener;

final class SettingsOutsideTouchListener implements OutsideTouchListener {
    final SettingsActivity activity;

    private SettingsOutsideTouchListener(SettingsActivity activity) {
        this.activity = activity;
    }

    SettingsOutsideTouchListener(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onOutsideTouch() {
        if (activity.serviceMessenger != null) {
            Message message = new Message();
            // replyTo carries the client messenger so the service can answer on the activity's
            // handler.
            message.replyTo = activity.clientMessenger;
            // request to unbind the update service
            message.what = 7;
            try {
                activity.serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared even when send fails, so the next version check in SettingsClickListener
            // binds the service again.
            activity.serviceMessenger = null;
        }
    }
}
