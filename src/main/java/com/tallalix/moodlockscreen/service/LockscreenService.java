/*
 * Foreground service that keeps the lock screen running and downloads magazine update zips in the
 * background. prepareDownloadData, reached from the start-download extra in onStartCommand or from
 * the static startDownload helper, stores the update list and enqueues one download per zip item,
 * marking each id 1 in downloadStatus. The download callbacks set ids to 0; once all are 0 the
 * files are MD5-checked and handed to a decompress task, otherwise a failure broadcast goes out
 * with reason 2, 3 or 5. checkForUpdate rations automatic updates per day by the saved plan and
 * skips while isUpdating is set.
 */
package com.tallalix.moodlockscreen.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.tallalix.download.DownloadManager;
import com.tallalix.download.core.DownloadFile;
import com.tallalix.download.core.DownloadInfo;
import com.tallalix.download.service.DownloadService;
import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.LockscreenBootReceiver;
import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.events.TaskStateManager;
import com.tallalix.moodlockscreen.events.UpdateState;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.settings.SubscribeSortItem;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.task.DeCompressTask;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;
import com.tallalix.moodlockscreen.update.UpdateZipList;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.FileMd5Helper;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LockscreenService extends DownloadService {
	private KeyguardManager keyguardManager;
	private PackageManager packageManager;
	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;
	
	/**
	 * True after each onStartCommand; only deactivate sets it false.
	 */
	boolean serviceActive = true;
	/**
	 * Set when an update check or download starts; cleared by a failed download, a failed MD5
	 * check or stopDownload. onTaskSucceeded ignores completions while it is false.
	 */
	boolean isUpdating = false;
	NeedUpdateCallback downloadListener = new NeedUpdateCallback(this, (byte) 0);
	UpdateZipList updateZipList;
	/**
	 * Per download id: 1 when enqueued or reset, 0 once finished; all 0 means every
	 * download is in.
	 */
	SparseIntArray downloadStatus = new SparseIntArray();
	/**
	 * Cleared by each checkForUpdate; set true when decompression starts while no picture info is
	 * stored.
	 */
	boolean needsSync = false;
	boolean paused = false;
	boolean downloadPending = false;
	boolean checkPending = false;

	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Time of the last progress broadcast; reset to 0 when all downloads finish, so the next
	 * progress event is broadcast at once.
	 */
	private long lastProgressTime;
	private Handler handler;
	PowerManager powerManager;
	/**
	 * Download code to local zip path, rebuilt by prepareDownloads and read by the MD5 check and
	 * the decompress task.
	 */
	private HashMap<Integer, String> downloadPaths;
	DeCompressTask unzipTask = null;

	/**
	 * Lets onStartCommand register commandReceiver only once; cleared in onDestroy.
	 */
	private boolean receiverRegistered = false;
	boolean stopRequested = false;
	DownloadManager downloadManager;
	private BroadcastReceiver commandReceiver = new LockscreenReceiver(this);

	/**
	 * Entry point for the package's other classes to start downloads with a fetched update list.
	 */
	static void startDownload(LockscreenService service, List<AppUpdateInfo> list) {
		service.prepareDownloadData(list);
	}

	/**
	 * The list is saved and the update state moved to zip download before any download is
	 * enqueued.
	 */
	private void prepareDownloadData(List<AppUpdateInfo> results) {
		Log.i("jdoe", "prepareDownloadData,count:" + results.size());
		this.updateZipList.saveToDatabase(results);
		TaskStateManager.getInstance().setUpdateState(
				UpdateState.UPDATE_DOWNLOAD_ZIP);
		this.prepareDownloads();
	}

	/**
	 * Enables the boot receiver component without killing the running app.
	 */
	final void enableBootReceiver() {
		ComponentName component = new ComponentName(this.getPackageName(),
				LockscreenBootReceiver.class.getName());
		this.packageManager.setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Clears the cache directory and the download table first, and replaces downloadPaths and
	 * downloadStatus, so files and ids from an earlier run don't count toward this one.
	 */
	private void prepareDownloads() {
		AppUtil.clearDirectory(this.getApplicationContext(), "Cache/");
		ContentResolver cprovider = this.getApplicationContext()
				.getContentResolver();
		this.downloadPaths = new HashMap<Integer, String>();

		cprovider.delete(MagazineContract.downloadUri, null, null);
		this.downloadStatus = new SparseIntArray();
		AppUtil.createAppDirs(this.getApplicationContext());
		int index = 0;

		while (index < this.updateZipList.getZipItems().size()) {
			String moodLockPath = AppUtil.getMoodLockPath(
					this.getApplicationContext(), "Cache/");

			// Without a cache path, reason 2 is broadcast and enqueuing stops; downloads already
			// queued in this loop stay queued.
			if (moodLockPath == null) {
				Intent broadcast = new Intent(
						"com.tallalix.moodlockscreen.action.download_failed");
				broadcast.putExtra("download_fail_reason", 2);
				this.sendBroadcast(broadcast);

				break;
			}

			AppUpdateInfo data = this.updateZipList.getZipItems().get(index);
			// The encoded URL is what gets downloaded; the raw URL names the local file and fills
			// the database row.
			String url = AppUtil.encodeUrl(data.getUrl());
			String tempUrl = data.getUrl();
			// Example: a URL ending in /packs/a.zip gives durl /a.zip, slash included, so location
			// is the cache path, then File.separator, then /a.zip.
			String durl = tempUrl.substring(tempUrl.lastIndexOf("/"));
			String location = moodLockPath + File.separator + durl;

			// Paths are keyed by code, so duplicate codes keep only the last path; MD5
			// checking and decompression read this map.
			this.downloadPaths.put(data.getCode(), location);

			DownloadFile file = new DownloadFile(url);

			Log.i("LockscreenService", "prepareDownload url:" + url);

			file.setName(moodLockPath);
			file.setMimeType(data.getTypeName() + ".zip");
			// zipSize must hold a decimal number or Long.valueOf throws NumberFormatException.
			file.setLength(Long.valueOf(data.getZipSize()));

			DownloadInfo info = downloadManager.enqueue(file);
			Integer id = info.getId();
			ContentValues values;

			this.downloadStatus.put(id, 1);
			values = new ContentValues();
			values.put("downloadId", id);
			values.put("url", this.updateZipList.getZipItems().get(index)
					.getUrl());
			// Each row maps a download id to its item's URL.
			cprovider.insert(MagazineContract.downloadUri, values);
			index++;
		}

		// The downloading flag is set when the list has items; isUpdating only while a download
		// was queued, since nothing else would clear it.
		if (this.updateZipList.getZipItems().size() > 0) {
			SettingsPrefs.setDownloading(true);
		}

		this.isUpdating = this.downloadStatus.size() > 0;
	}

	/**
	 * Allows three automatic updates per day: when the last update fell on a different day of the
	 * year, the remaining count is reset to 3. Example: remain 0 with the last update yesterday
	 * becomes 3, and a start on Wi-Fi leaves 2. Only the day of the year is compared, so the same
	 * date in another year counts as the same day.
	 */
	static void checkForUpdate(LockscreenService service) {
		service.needsSync = false;
		int remain = SettingsPrefs.getBgAutoUpdateRemain();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(SettingsPrefs.getLastBgAutoUpdate());
		// a new day restores the allowed number of background updates
		if (calendar.get(Calendar.DAY_OF_YEAR) != today) {
			SettingsPrefs.setBgAutoUpdateRemain(3);
			remain = 3;
		}
		Log.i("LockscreenService", "check background remain:" + remain);
		// With no updates left, nothing happens until the day changes.
		if (remain > 0) {
			Log.i("LockscreenService", "Auto update is under excuting.");
			if (service.isUpdating) {
				Log.i("LockscreenService", "is already updating");
			} else {
				// Plan 0 turns updates off, 1 needs a connected Wi-Fi network and 2 any available
				// network; other values do nothing.
				int plan = SettingsPrefs.getUpdatePlan();
				if (plan == 0) {
					Log.i("LockscreenService", "UPDATE_PLAN_CLOSE");
				} else if (plan == 1) {
					NetworkInfo networkInfo = ((ConnectivityManager) service
							.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
						Log.i("LockscreenService", "UPDATE_PLAN_ONLY_WIFI,start update");
						// In both plans the time, isUpdating and the decremented count are set
						// before the task runs, so each start uses up one of the day's updates
						// whatever the task's outcome.
						SettingsPrefs.setLastBgAutoUpdate(new Date());
						service.isUpdating = true;
						SettingsPrefs.setBgAutoUpdateRemain(remain - 1);
						TaskManager.getInstance().startTask(
								TaskType.SUBSCRIBE_INFO,
								service.getApplicationContext(),
								new SubscribeListCallback(service, (byte) 0));
					} else {
						Log.i("LockscreenService", "UPDATE_PLAN_ONLY_WIFI,not wifi mode");
					}
				} else if (plan == 2) {
					if (AppUtil.isNetworkAvailable(service.getApplicationContext())) {
						Log.i("LockscreenService", "UPDATE_PLAN_ALWAYS,start update");
						service.isUpdating = true;
						SettingsPrefs.setLastBgAutoUpdate(new Date());
						SettingsPrefs.setBgAutoUpdateRemain(remain - 1);
						TaskManager.getInstance().startTask(
								TaskType.SUBSCRIBE_INFO,
								service.getApplicationContext(),
								new SubscribeListCallback(service, (byte) 0));
					} else {
						Log.i("LockscreenService", "UPDATE_PLAN_ALWAYS,network failed");
					}
				}
			}
		}
	}

	/**
	 * Only clears serviceActive; the next onStartCommand sets it again.
	 */
	static void deactivate(LockscreenService service) {
		service.serviceActive = false;
	}

	/**
	 * Each item holds the expected MD5; false on an empty list, no paths, a null MD5, a mismatch or
	 * an IOException.
	 */
	private boolean checkDownloadedFiles() {
		if (this.updateZipList == null
				|| this.updateZipList.getZipItems() == null
				|| (this.updateZipList.getZipItems().isEmpty()) || this.downloadPaths == null || this.downloadPaths.isEmpty()) {
			return false;
		}

		List<AppUpdateInfo> items = this.updateZipList.getZipItems();

		int index;

		// Stops at the first item whose file hash differs; an IOException while hashing also ends
		// the check with false.
		for (index = 0; index < items.size(); ++index) {
			AppUpdateInfo item = items.get(index);

			if (item.getMd5() == null) {
				return false;
			}

			try {
				// The file is found through the item's code, so items sharing a code are all
				// checked against the same file.
				String md5 = FileMd5Helper.computeFileMd5(new File(
						this.downloadPaths.get(item.getCode())));

				if(this.updateZipList.getZipItems().get(index).getMd5().equals(md5)){
					continue;
				}

				return false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * Clears isUpdating, cancels any decompress task and clears its callback, cancels downloads
	 * only while the downloading flag is set, and always empties the cache directory.
	 */
	static void stopDownload(LockscreenService service) {
		service.isUpdating = false;
		if (service.unzipTask != null) {
			service.unzipTask.requestCancel();
			service.unzipTask.clearCallback();
			service.unzipTask = null;
		}
		if (SettingsPrefs.isDownloading()) {
			ContentResolver resolver = service.getApplicationContext().getContentResolver();
			service.downloadManager.cancelAll();
			// Database rows are deleted only when this run recorded download ids.
			if (service.downloadStatus.size() > 0) {
				resolver.delete(MagazineContract.downloadUri, null, null);
			}
		}
		AppUtil.clearDirectory(service.getApplicationContext(), "Cache/");
	}

	/**
	 * Each zip item becomes a sort item named by its type name, with its code as both priority and
	 * type.
	 */
	static void saveSubscribeSort(LockscreenService service) {
		List<SubscribeSortItem> list = new ArrayList<>();
		for (AppUpdateInfo info : service.updateZipList.getZipItems()) {
			SubscribeSortItem item = new SubscribeSortItem();
			item.setName(info.getTypeName());
			item.setPriority(info.getCode());
			item.setType(info.getCode());
			item.setUrl(info.getUrl());
			list.add(item);
		}
		SubscribeSortList.init();
	}

	/**
	 * Broadcasts progress at most once per 200 ms: with the last broadcast at 1000, a call at 1150
	 * is dropped and one at 1250 is sent.
	 */
	@Override
	protected final void onTaskProgress() {
		long currentTime = System.currentTimeMillis();

		if (currentTime - this.lastProgressTime > 200L) {
			this.sendBroadcast(new Intent(
					"com.tallalix.moodlockscreen.action.update_progress"));
			this.lastProgressTime = currentTime;
		}
	}

	@Override
	protected final void onTaskFailed(DownloadInfo info) {
		Log.i("LockscreenService", "STATUS_FAILED");
		// The failed id is first set to 5, then every recorded id, this one included, is reset to
		// 1, so no id counts as finished.
		this.downloadStatus.put(info.getId(), 5);
		if (this.downloadStatus.size() > 0) {
			for (int i = 0; i < this.downloadStatus.size(); ++i) {
				this.downloadStatus.put(this.downloadStatus.keyAt(i), 1);
			}
		}
		// Clears the downloading flag and isUpdating, then broadcasts failure reason 5.
		SettingsPrefs.setDownloading(false);
		isUpdating = false;
		Intent intent = new Intent(
				"com.tallalix.moodlockscreen.action.download_failed");
		intent.putExtra("download_fail_reason", 5);
		this.sendBroadcast(intent);
	}

	@Override
	protected final void onTaskSucceeded(DownloadInfo info) {
		// Completions after a failure or a stop are ignored, because isUpdating is then false.
		if (this.isUpdating) {
			this.downloadStatus.put(info.getId(), 0);
			// Example: ids 7 and 8 start at 1; when 7 succeeds, 7 is at 0 and 8 at 1, so nothing
			// happens; when 8 succeeds all are 0 and the files are checked.
			boolean allDone = true;
			int i = 0;
			while(i < this.downloadStatus.size()) {
				 if (this.downloadStatus.valueAt(i) != 0) {
                     allDone = false;
                     break;
                 }
				i++;
			}

			if (allDone) {
				SettingsPrefs.setDownloading(false);
				this.lastProgressTime = 0;
				Log.i("LockscreenService", "download finish");

				if (this.checkDownloadedFiles()) {
					// Subscription info is fetched again only when the application has no settings
					// list.
					if (LockscreenApplication.instance.getSettingList() == null) {
						TaskManager.getInstance().startTask(
								TaskType.SUBSCRIBE_INFO,
								this.getApplicationContext(),
								new SubscribeListCallback(this, (byte) 0));
					}

					TaskStateManager.getInstance().setUpdateState(
							UpdateState.UPDATE_UNZIP);
					// needsSync becomes true only when no picture info is stored yet.
					this.needsSync = MagazineQuery.countPicInfos(this
							.getApplicationContext()) == 0;
					// The decompress task gets the same code-to-path map the MD5 check used;
					// stopDownload can cancel it through unzipTask.
					this.unzipTask = TaskManager.startDecompress(
							this.downloadPaths, this.getApplicationContext(),
							new DecompressCallback(this, (byte) 0));
					downloadManager.resume();
					SettingsPrefs.setSyncEnabled(false);
					// Records a statistics event once the downloads pass the check.
					StatisticalLightLogger.recordEvent(this, "00070040");
				} else {
					// A failed check clears isUpdating and broadcasts failure reason 3; the
					// downloading flag was already cleared above.
					this.isUpdating = false;
					Intent intent = new Intent(
							"com.tallalix.moodlockscreen.action.download_failed");
					intent.putExtra("download_fail_reason", 3);
					this.sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Gets system services, listens for call state, enables the boot receiver, and creates the
	 * keyguard lock and the update-check handler. It then goes foreground and starts the download
	 * manager, whose notification opens UpdateMainActivity.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("LockscreenService", "service onCreate");
		this.keyguardManager = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		this.powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		this.packageManager = this.getPackageManager();
		this.telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.callStateListener = new CallStateListener(this,
				(byte) 0);
		this.telephonyManager.listen(this.callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		this.enableBootReceiver();
		this.keyguardLock = this.keyguardManager
				.newKeyguardLock("mood_lockscreen");
		this.handler = new Handler(new CheckUpdateCallback(this, (byte) 0));
		this.updateZipList = new UpdateZipList(this.getApplicationContext());

		Notification notification = new Notification();
		Intent notificationIntent = new Intent(this, LockscreenService.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				this, 0, notificationIntent, 0);

		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		notification.contentIntent = pendingIntent;
		// Notification id 1 keeps the service in the foreground; its content intent starts this
		// service.
		startForeground(1, notification);
		downloadManager = DownloadManager.getInstance();
		Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UpdateMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        downloadManager.setNotificationIntent(mPendingIntent);
		downloadManager.start();
		downloadManager.bind();
	}

	/**
	 * unregisterReceiver needs commandReceiver to have been registered by onStartCommand; the
	 * call-state listener is removed as well.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		 this.unregisterReceiver(this.commandReceiver);
		 this.telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
		 
		 // Destroying the service mid-update clears the download cache.
		 if (isUpdating) {
			 UpdateClient.clearDownloadCache(getApplicationContext());
		 }
		 stopForeground(true);
		
		 Log.i("LockscreenService", "service onDestroy");
	    this.receiverRegistered = false;
	}
 
	/**
	 * Registers commandReceiver once, at system-high priority, for screen-off, user-present and
	 * the app's own actions. The start-download extra reloads the saved update list from the
	 * database and restarts the downloads, clearing downloadPending and setting isUpdating.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LockscreenService", "service onStartCommand");
	    this.serviceActive = true;
		
	    if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction("com.tallalix.moodlockscreen.action.stop_service");
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("com.tallalix.checkUpdate");
			filter.addAction("com.tallalix.moodlockscreen.action.start_download");
			filter.addAction("com.tallalix.moodlockscreen.action.stop_download");
			filter.addAction("com.tallalix.moodlockscreen.action.releaselockscreen");
			filter.addAction("com.tallalix.moodlockscreen.action.lockscreen");
			this.registerReceiver(commandReceiver, filter);
		}
		
		if (intent != null && intent.getBooleanExtra("com.tallalix.lockscreen.startDownload", false)) {
			this.downloadPending = false;
			this.isUpdating = true;
			UpdateZipList uz = new UpdateZipList(this.getApplicationContext());
			uz.loadFromDatabase();
			this.prepareDownloadData(uz.getZipItems());
		}
		// Set after the check, so later start commands skip registration.
		this.receiverRegistered = true;
		// A sticky restart delivers a null intent, which the check above allows for.
		return START_STICKY;
	}
}
