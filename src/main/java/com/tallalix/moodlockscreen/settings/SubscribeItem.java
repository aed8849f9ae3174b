/*
 * Holds one subscription row: its code, name, download and thumbnail URLs, selector, version and
 * new-updated flag. New items start with selector true and every other flag false. Items order by
 * code. getThumbnailPath also creates the item's picture directory as a side effect.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.Context;

import com.tallalix.moodlockscreen.utils.AppUtil;

import java.io.File;

public final class SubscribeItem implements Comparable<Object> {
	private int code;
	private String name;
	private String downloadUrl;
	private boolean selector;
	private boolean ready;
	private int version;
	private boolean newUpdated;
	private String thumbUrl;

	public SubscribeItem() {
		name = null;
		downloadUrl = null;
		selector = true;
		ready = false;
		version = 0;
		newUpdated = false;
		thumbUrl = null;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Returns null for a null or empty name. Otherwise it creates the directory named after the
	 * item, one level only since mkdir makes no parents, and returns the path inside it. For
	 * example, the name "Sky" gives .../Sky/thumbnail_Sky.png.
	 */
	public final String getThumbnailPath(Context context) {
		String thumbnail = null;
		if (name != null && !name.isEmpty()) {
			String subscribeDir = AppUtil.getMoodLockPath(context, "Pictures/") + File.separator + name + File.separator;
			File locked = new File(subscribeDir);
			if (!locked.exists()) {
				locked.mkdir();
			}
			thumbnail = subscribeDir + "thumbnail_" + name + ".png";
		}
		return thumbnail;

	}

	public final void setCode(int code) {
		this.code = code;

	}

	public final void setName(String name) {
		this.name = name;

	}

	public final void setSelector(boolean selector) {
		this.selector = selector;

	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	public final void setNewUpdated(boolean newUpdated) {
		this.newUpdated = newUpdated;

	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final String getThumbUrl() {
		return thumbUrl;
	}

	public final void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@Override
	public final int compareTo(Object obj) {
		// Any argument that is not a SubscribeItem throws ClassCastException. Codes are compared
		// explicitly rather than subtracted, so extreme values cannot overflow the sign.
		SubscribeItem item = (SubscribeItem) obj;
		if (code > item.code) {
			return 1;
		} else if (code < item.code) {
			return -1;
		}
		return 0;
	}

	public final int getCode() {
		return code;
	}
	public final boolean isSelector() {
		return selector;
	}
	public final int getVersion() {
		return version;
	}
	
	public final boolean isNewUpdated() {
		return newUpdated;
	}

}
