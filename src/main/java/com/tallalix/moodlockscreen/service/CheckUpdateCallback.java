/*
 * Handler callback that logs a timestamped message for message code 0 and ignores every other
 * code.
 */
package com.tallalix.moodlockscreen.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

final class CheckUpdateCallback implements Handler.Callback {
    final LockscreenService service;

    private CheckUpdateCallback(LockscreenService service) {
        this.service = service;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 0:
                Log.i("LockscreenService", "CHECKING UPDATE,time:" + new Date());
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    CheckUpdateCallback(LockscreenService service, byte ignored) {
        this(service);
    }
}
