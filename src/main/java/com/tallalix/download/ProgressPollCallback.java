/*
 * Drives a repeating poll on the manager's handler: each message 0 refreshes the notification and
 * schedules the next one 700 ms later, while owner.pollingActive stays true.
 */
package com.tallalix.download;

import android.os.Handler;
import android.os.Message;

final class ProgressPollCallback implements Handler.Callback {
    final DownloadManager owner;

    private ProgressPollCallback(DownloadManager manager) {
        owner = manager;
    }

    ProgressPollCallback(DownloadManager manager, byte ignored) {
        this(manager);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (owner.pollingActive) {
                    // Removing queued copies first keeps at most one poll pending.
                    owner.handler.removeMessages(0);
                    owner.updateNotification();
                    owner.handler.sendEmptyMessageDelayed(0, 700L);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler still run its own handleMessage.
        return false;
    }
}
