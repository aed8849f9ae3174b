/*
 * Handles system and app broadcasts for a LockscreenControlView, either by writing its fields or
 * by queueing messages on its uiHandler. Battery extras are copied into the view before
 * updateBatteryInfo runs. A SIM change queues message 1 when the SIM is ready and message 2
 * otherwise. Screen off cancels pending message 4, clears or keeps the preview cache, and resets
 * the preview overlay. Screen on refreshes the unread observer, and "background update" may reload
 * magazine data.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tallalix.moodlockscreen.settings.SettingsPrefs;

import java.io.File;

final class ControlViewReceiver extends BroadcastReceiver {
  final LockscreenControlView controlView;

  ControlViewReceiver(LockscreenControlView controlView) {
    this.controlView = controlView;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
      // A missing extra gives status 1 (BATTERY_STATUS_UNKNOWN), plugged 0, level 0 and scale 100.
      this.controlView.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
      this.controlView.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
      this.controlView.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      this.controlView.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      this.controlView.updateBatteryInfo();
    } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
      int simStatus = this.controlView.telephonyManager.getSimState();
      // Touch stays disabled only when the SIM is ready; every other state turns it back on.
      this.controlView.isTouchEnabled = false;
      switch (simStatus) {
        case TelephonyManager.SIM_STATE_READY: {
          // Removing before sending keeps a single pending message of each kind.
          this.controlView.uiHandler.removeMessages(1);
          Message msg = this.controlView.uiHandler.obtainMessage(1);
          msg.sendToTarget();
          break;
        }
        default: {
          this.controlView.isTouchEnabled = true;
          this.controlView.uiHandler.removeMessages(2);
          Message msg = this.controlView.uiHandler.obtainMessage(2);
          msg.sendToTarget();
          break;
        }
      }
    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
      // Stops any wallpaper retry chain started by message 4.
      this.controlView.uiHandler.removeMessages(4);
      // With auto change off and data loaded, the cache is cleared only if the current magazine
      // file has disappeared. In all other cases it is always cleared.
      if (!SettingsPrefs.getInstance().isAutoChange() && this.controlView.isDataLoaded) {
        if (!SettingsPrefs.getInstance().isAutoChange()) {
          String path = SettingsPrefs.getInstance().getCurrentMagazineName();
          // Drop the preview only when the current image file has gone missing
          if (path != null && !new File(path).exists()) {
            LockscreenControlView.clearPreviewCache(controlView);
          }
        }
      } else {
        LockscreenControlView.clearPreviewCache(controlView);
      }

      LockscreenControlView.resetPreviewState(controlView);
      // 255 makes the shadow fully opaque, and 191 is about 75% of 255 for the divider.
      this.controlView.shadowLayer.getBackground().setAlpha(255);
      this.controlView.shortDividerParent.getBackground().setAlpha(191);
      this.controlView.callbackHandler.sendEmptyMessage(0);
      this.controlView.isLocked = false;
    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
      this.controlView.isLocked = true;
      if (this.controlView.unreadObserver != null) {
        this.controlView.unreadObserver.refresh();
      }
    } else if ("background update".equals(action)) {
      boolean flag = intent.getBooleanExtra("no data", true);
      // The "no data" extra defaults to true, so a broadcast without it reloads even when auto
      // change is off.
      if (SettingsPrefs.getInstance().isAutoChange() || flag) {
        this.controlView.loadMagazineData(true, false, true, false);
      }
    }
  }
}
