/*
 * Keeps a LockScreenPreviewer's status line current. On a battery broadcast it copies the extras
 * into the previewer's fields and then calls updateBatteryInfo, so that method reads the fresh
 * values. On a SIM state change it calls updateSimInfo. It ignores other actions.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class PreviewStatusReceiver
        extends BroadcastReceiver {
    final LockScreenPreviewer previewer;

    PreviewStatusReceiver(LockScreenPreviewer lockScreenPreviewer) {
        this.previewer = lockScreenPreviewer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Copies the battery extras, using status unknown, plugged 0, level 0 and scale 100 when
        // an extra is absent.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            this.previewer.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            this.previewer.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            this.previewer.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            this.previewer.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            this.previewer.updateBatteryInfo();
        } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            // No SIM state is read here; updateSimInfo gets the state itself.
            this.previewer.updateSimInfo();
        }
    }
}
