/*
 * Dialog button handler that restarts the download of the held APK file through the service's
 * downloadApk, whatever button was pressed.
 */
package com.tallalix.moodlockscreen.service;

import android.content.DialogInterface;

import com.tallalix.moodlockscreen.update.UpdateApkFile;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private final UpdateApkFile apkFile;
	final UpdateSelfService service;
	
	RetryClickListener(UpdateSelfService service, UpdateApkFile apkFile) {
		this.service = service;
		this.apkFile = apkFile;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		service.downloadApk(apkFile);
	}
}
