/*
 * Restarts the lock screen service after boot when the saved setting says it should run and it is
 * not already running.
 */
package com.tallalix.moodlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.utils.AppUtil;

public class LockscreenBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Log.i("LockscreenBootReceiver", "Receive boot complete message!");
			// Both must hold: the stored service state is true and no running service matches that
			// class name.
			if ((SettingsPrefs.isLockscreenServiceState())
					&& (!AppUtil
							.isServiceRunning(
									context,
									"com.tallalix.moodlockscreen.service.LockscreenService"))) {
				Intent serviceIntent = new Intent(context,
						LockscreenService.class);
				// Pins the intent to this app's package in addition to naming the service class.
				serviceIntent.setPackage(context.getPackageName());
				context.startService(serviceIntent);
				Log.i("LockscreenBootReceiver",
						"start service by auto start");
			}
		}
	}
}
