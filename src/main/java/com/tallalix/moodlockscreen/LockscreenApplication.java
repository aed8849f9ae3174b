/*
 * Process-wide state: onCreate initializes the image cache, download manager, settings and app
 * directories, then publishes itself in the static instance. It also holds subscription and update
 * lists, a ready flag and a one-shot pending update flag.
 */
package com.tallalix.moodlockscreen;

import android.app.Application;

import com.tallalix.download.DownloadManager;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.ImageCache;

import java.util.List;

public class LockscreenApplication extends Application {
	/**
	 * Assigned only at the end of onCreate, so it is still null while the initializers above run.
	 */
	public static LockscreenApplication instance;
	private List<SubscribeItem> settingList;
	private List<AppUpdateInfo> updateList;
	private boolean pendingUpdate = false;
	private boolean ready = false;

	public final List<AppUpdateInfo> getUpdateList() {
		return this.updateList;
	}

	public final void setUpdateList(List<AppUpdateInfo> updateInfolist) {
		this.updateList = updateInfolist;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public final List<SubscribeItem> getSettingList() {
		return this.settingList;
	}
	
	public final void setSettingList(List<SubscribeItem> list) {
		this.settingList = list;
	}
	
	/**
	 * One-shot read: returns true once after markPendingUpdate and clears the flag, so the next
	 * call returns false until marked again.
	 */
	public final boolean consumePendingUpdate() {
		boolean updated = false;
		if (this.pendingUpdate) {
			this.pendingUpdate = false;
			updated = true;
		}
		return updated;
	}
        
	public final void markPendingUpdate() {
		this.pendingUpdate = true;
	}
        
	public final boolean isReady() {
		return this.ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageCache.init();
		ImageCache.prepare();
		DownloadManager.init(getApplicationContext());
		SettingsPrefs.getInstance(getApplicationContext());
		AppUtil.createAppDirs(getApplicationContext());
		instance = this;
		
	}
}
