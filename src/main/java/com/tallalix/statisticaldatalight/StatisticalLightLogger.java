/*
 * Records usage events as JSON lines in a per-module folder on external storage. recordEvent
 * checks that the id has 8 characters and is not on a disable list read from another package's
 * shared preferences, caches the app version, and hands the id to a LogWriteThread. saveEventLog
 * is synchronized on the class; it timestamps the line and appends it to the first file in the
 * folder, or creates a session-named file when the folder is empty. A new file's first line is a
 * JSON header of device and session fields. All state is static and shared by every caller.
 */
package com.tallalix.statisticaldatalight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticalLightLogger {

	/**
	 * Replaced on every recordEvent call and read later by writeToFile on the worker thread.
	 */
	private static Context appContext = null;
	private static String moduleId = "001008";
	private static int versionCode;
	private static String versionName;
	private static String eventId;
	/**
	 * Kept across calls, so an id ending in 0002 logs the start time of the last id ending in
	 * 0001, or 0 if none has been seen yet.
	 */
	private static long startTimeMillis;
	private static long endTimeMillis;
	private static String businessChannel = "";
	private static String sessionUuid;

	/**
	 * Returns null unless external storage is mounted, and saveEventLog then skips logging.
	 */
	private static String getSdCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (exist) {

			return Environment.getExternalStorageDirectory().getAbsolutePath();

		} else {

			return null;

		}
	}

	public static void recordEvent(Context context, String id) {
		appContext = context;

		// The first three characters select the disable-list entry; for example "00030001" is
		// checked against "000".
		if (id.length() != 8 || !isEventEnabled(appContext, id)) {
			return;
		}

		eventId = id;

		// The version is looked up only while versionName is empty, so a failed lookup is tried
		// again on the next call.
		if (TextUtils.isEmpty(versionName)) {
			try {
				PackageManager pm = appContext.getPackageManager();
				versionCode = pm.getPackageInfo(appContext.getPackageName(),
						0).versionCode;
				versionName = pm.getPackageInfo(appContext.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// One thread per event; the threads may run in any order, but saveEventLog's class lock
		// stops lines from interleaving.
		new LogWriteThread(id).start();
	}

	private static void writeToFile(String fileName, String content) {
		try {
			// Mode "rw" creates a missing file, so a length of 0 marks a new file that still needs
			// its header.
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
			long fileLength = randomFile.length();
			if (fileLength == 0) {
				// a new file starts with a header line describing the device
				TelephonyManager tm = (TelephonyManager) appContext
						.getSystemService(Context.TELEPHONY_SERVICE);

				String imei = tm.getDeviceId();
				if (imei == null) {
					imei = "";
				}
				String imsi = tm.getSubscriberId();
				if (imsi == null) {
					imsi = "";
				}

				String mac = null;
				ConnectivityManager cm = (ConnectivityManager) appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifiState = cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (wifiState == NetworkInfo.State.CONNECTED) {
					WifiManager mWifiManager = (WifiManager) appContext
							.getSystemService(Context.WIFI_SERVICE);
					if (!mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(true);
					}

					mac = mWifiManager.getConnectionInfo().getMacAddress();
				}

				// Yields an empty string when the property can't be read.
				String ro_ver = getSystemProperty("ro.build.version.freemeos");

				JSONObject public_param = new JSONObject();
				try {
					public_param.put("imei", imei);
					public_param.put("v", ro_ver);
					public_param.put("xm", moduleId);
					// sessionUuid is set just before a new file is created, so the header carries
					// the same UUID as the file name.
					public_param.put("uuid", sessionUuid);
					public_param.put("ywch", businessChannel);
					public_param.put("imsi", imsi);
					public_param.put("cst", "");
					public_param.put("mac", mac);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				randomFile.writeBytes(public_param.toString() + "\n");
				randomFile.writeBytes(content);
			} else {
				// Seeking to the end appends, so earlier lines are never overwritten.
				randomFile.seek(fileLength);
				randomFile.writeBytes(content);
			}
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	synchronized static void saveEventLog(String id) {
		if(getSdCardPath()==null)
			return ;
		final String logFolder = getSdCardPath() + "/.security/User_improvement/" + moduleId + "/";
		File filePath = new File(logFolder);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		// An id ending in 0001 starts a timed span and one ending in 0002 ends it. For example,
		// 00030001 followed by 00030002 gives both lines the same "s", and only the second line
		// gets "e".
		if (id.endsWith("0001")) {
			startTimeMillis = System.currentTimeMillis();
		}

		JSONObject line_data = new JSONObject();
		try {
			line_data.put("op", id);
			// Each line counts a single occurrence.
			line_data.put("n", 1);
			line_data.put("s", Long.toString(startTimeMillis));

			if (id.endsWith("0002")) {
				endTimeMillis = System.currentTimeMillis();
				line_data.put("e", Long.toString(endTimeMillis));
			}
			line_data.put("vc", Integer.toString(versionCode));
			line_data.put("vn", versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String logLineData = line_data.toString() + "\n";
		if (filePath.isDirectory()) {
			File[] files = filePath.listFiles();
			if (files != null && files.length > 0) {
				// While the folder holds any file, lines go to the first listed file, and no new
				// file or session UUID is created.
				File fileWrite = files[0];
				writeToFile(fileWrite.getAbsolutePath(), logLineData);
			} else {
				Time time = new Time("GMT+8");
				time.setToNow();

				UUID uuid = UUID.randomUUID();
				sessionUuid = uuid.toString();
				// The name is the UUID plus Time's year, month, day, hour, minute and second,
				// joined with no separators.
				String fileName = logFolder + "/" + sessionUuid + "_" + time.year
						+ time.month + time.monthDay + time.hour + time.minute
						+ time.second;
				writeToFile(fileName, logLineData);
			}
		}
	}

	private static boolean isEventEnabled(Context context,String eventId){
		String disableList = "";
		String recordId = eventId.substring(0,3);

		try {
			Context mContext = context.createPackageContext(
					"com.tallalix.statisticaldata", Context.CONTEXT_IGNORE_SECURITY);
			if (mContext != null) {
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
						"STATISTICALDATA_NET", Context.MODE_MULTI_PROCESS);
				// A missing key gives null, and a failed package lookup leaves the empty string;
				// either way every event stays enabled.
				disableList = mSharedPreferences.getString("statisticalLight_disableList", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The check is a substring match of the 3-character prefix anywhere in the stored list.
		return (TextUtils.isEmpty(disableList) || !(disableList.contains(recordId)));
	}

	/**
	 * Calls android.os.SystemProperties.get through reflection; any failure, or a null result,
	 * yields an empty string.
	 */
	private static String getSystemProperty(String key) {
		Object getObject = null;
		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

			Method getMethod = systemPropertiesClass.getMethod("get", String.class);

			// get is static, so it is invoked without an instance
			getObject = getMethod.invoke(null, key);
		} catch (ClassNotFoundException classNotFoundException) {
			classNotFoundException.printStackTrace();
		} catch (IllegalAccessException illegalAccessException) {
			illegalAccessException.printStackTrace();
		} catch (NoSuchMethodException noSuchMethodException) {
			noSuchMethodException.printStackTrace();
		} catch (IllegalArgumentException illegalArgumentException) {
			illegalArgumentException.printStackTrace();
		} catch (InvocationTargetException invocationTargetException) {
			invocationTargetException.printStackTrace();
		}
		return getObject != null ? getObject.toString() : "";
	}
}
