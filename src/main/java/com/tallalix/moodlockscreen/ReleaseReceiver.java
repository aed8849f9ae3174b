/*
 * A BroadcastReceiver that holds its LockscreenActivity. On receipt it removes the activity's root
 * view from the window manager if that view was added, then finishes the activity.
 */
package com.tallalix.moodlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

/**
 * Closes the lock screen when it is released from outside (a call), once: when the activity
 * closed itself first, as it does after a swipe, there is nothing left to do.
 */
final class ReleaseReceiver extends BroadcastReceiver {
	final LockscreenActivity activity;

	private ReleaseReceiver(LockscreenActivity lockscreenActivity) {
		activity = lockscreenActivity;
	}

	/**
	 * The byte argument is ignored.
	 */
	ReleaseReceiver(LockscreenActivity lockscreenActivity, byte ignored) {
		this(lockscreenActivity);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Once the activity is finishing, it has already been closed, so a second broadcast does
		// nothing.
		if (!activity.isFinishing()) {
			// removeView() throws for a view that is not attached, hence the addedToWindow check.
			if (activity.addedToWindow) {
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(activity.rootView);
			}
			activity.finish();
		}
	}
}
