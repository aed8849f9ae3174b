/*
 * Runs one APK download off the main thread on behalf of UpdateSelfService and reports how it
 * ended. It broadcasts a start action, saves the file record with status 2, then blocks on the
 * service's downloader. The returned code picks a success path or one of three failure paths, and
 * each of them saves the record again. A finish broadcast then carries the outcome, and message 7
 * is posted to the service handler.
 */
package com.tallalix.moodlockscreen.service;

import android.content.Intent;

import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateApkFile;

final class DownloadThread extends Thread {
	private final UpdateApkFile apkFile;
	final UpdateSelfService service;
	
	DownloadThread(UpdateSelfService service, UpdateApkFile apkFile) {
		this.service = service;
		this.apkFile = apkFile;
	}

	@Override
	public final void run() {
		service.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.start_download_apk"));

		apkFile.status = 2;
		AppInfoUtil.saveUpdateInfo(service, apkFile);
		
		int result = service.downloader.enqueue(apkFile);

		AppInfoUtil.log("updateService", "mDownThread", "result = " + result);
		Intent intent = new Intent("com.tallalix.moodlockscreen.action.finish_download_apk");
		// The flag is cleared before the branches, so it ends false for every result code,
		// including codes no branch handles.
		service.downloading = false;

		if (result == 1) {
			intent.putExtra("apk_download_result", true);
			apkFile.finishDownload();
			AppInfoUtil.saveUpdateInfo(service, apkFile);

			service.onApkDownloaded(apkFile);

		} else if (result == 0) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 0);
			apkFile.status = 3;
			AppInfoUtil.saveUpdateInfo(service, apkFile);

		} else if (result == 3) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 1);
			apkFile.status = 3;
			AppInfoUtil.saveUpdateInfo(service, apkFile);

		} else if (result == 2) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 2);
			apkFile.status = 3;
			AppInfoUtil.saveUpdateInfo(service, apkFile);
		}

		service.sendBroadcast(intent);
		// tell the service that the download has ended
		service.handler.removeMessages(7);
		service.handler.obtainMessage(7).sendToTarget();
	}
}
