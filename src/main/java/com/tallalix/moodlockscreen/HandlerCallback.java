/*
 * Handles messages sent to the lock screen's Handler. Only message 2 acts: it broadcasts the
 * release action, optionally an update check, removes a window-added view and finishes the
 * activity.
 */
package com.tallalix.moodlockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class HandlerCallback implements Handler.Callback {
	final LockscreenActivity activity;

	private HandlerCallback(LockscreenActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The byte argument is unused; this constructor only forwards to the private one.
	 */
	HandlerCallback(LockscreenActivity activity, byte ignored)
	{
		this(activity);
	}

	@Override
	public final boolean handleMessage(Message message)
	{
		switch (message.what)
		{
		default:
			return false;
		case 0:
			break;
		case 1:
			break;
		case 2:
			this.activity.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.releaselockscreen"));
			// obj is read as a Boolean; true adds the update-check broadcast, null or false skips
			// it.
			if ((message.obj != null) && ((Boolean) message.obj))
				this.activity.sendBroadcast(new Intent("com.tallalix.checkUpdate"));
			if (this.activity.addedToWindow)
				((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).removeView(this.activity.rootView);
			this.activity.finish();
		}
		return false;
	}
}
