package com.tallalix.moodlockscreen.service;

import android.content.Intent;

import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateApkFile;

/**
 * Runs one APK download off the main thread, announces start and finish by broadcast, then posts
 * message 7 to the service handler.
 */
final class DownloadThread extends Thread {
	private final UpdateApkFile updateInfo;
	final UpdateSelfService service;
	
	DownloadThread(UpdateSelfService service, UpdateApkFile updateInfo) {
		this.service = service;
		this.updateInfo = updateInfo;
	}

	@Override
	public final void run() {
		service.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.start_download_apk"));

		// Status 2 is saved before the download begins, so the stored record shows a download in
		// progress while it runs.
		updateInfo.status = 2;
		AppInfoUtil.saveUpdateInfo(service, updateInfo);
		
		int result = service.downloader.enqueue(updateInfo);

		AppInfoUtil.log("updateService", "mDownThread", "result = " + result);
		Intent intent = new Intent("com.tallalix.moodlockscreen.action.finish_download_apk");
		service.downloading = false;

		// Results 0, 3 and 2 map to error types 0, 1 and 2 with status 3; any other result still
		// broadcasts finish, but with no extras, and leaves status at 2.
		if (result == 1) {
			intent.putExtra("apk_download_result", true);
			updateInfo.finishDownload();
			AppInfoUtil.saveUpdateInfo(service, updateInfo);

			service.onApkDownloaded(updateInfo);

		} else if (result == 0) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 0);
			updateInfo.status = 3;
			AppInfoUtil.saveUpdateInfo(service, updateInfo);

		} else if (result == 3) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 1);
			updateInfo.status = 3;
			AppInfoUtil.saveUpdateInfo(service, updateInfo);

		} else if (result == 2) {
			intent.putExtra("apk_download_result", false);
			intent.putExtra("apk_download_error_type", 2);
			updateInfo.status = 3;
			AppInfoUtil.saveUpdateInfo(service, updateInfo);
		}

		service.sendBroadcast(intent);
		// tell the service that the download has ended
		service.handler.removeMessages(7);
		service.handler.obtainMessage(7).sendToTarget();
	}
}
