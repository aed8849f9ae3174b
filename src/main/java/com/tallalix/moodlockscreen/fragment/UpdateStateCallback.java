/*
 * Last step of the option-button update check, run when the UPDATE_STATE task returns. The Boolean
 * payload decides between opening UpdateMainActivity and reporting that content is current. Either
 * way it records the outcome in SettingsPrefs, which ToolbarClickListener reads on the next click.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.Intent;
import android.util.Log;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class UpdateStateCallback implements ResultCallback {

	final ClassViewerFragmentActivity activity;

	private UpdateStateCallback(ClassViewerFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean flag, Object obj) {
		Boolean hasNewInfo = (Boolean) obj;

		// The success flag is only logged; the branch is chosen by the payload alone.
		Log.i(" janedoe UpdateStateCheck  result  ", flag + " data " + hasNewInfo);

		if (hasNewInfo) {//有新的订阅信息
			// Left true, so the next option click opens the update screen directly.
			SettingsPrefs.getInstance().setNewAvailable(true);
			Intent intent = new Intent(activity.context, UpdateMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.context.startActivity(intent);

		} else {
			// Clears the flag, resets the update count to 0 and stops the spin, since no screen
			// follows.
			SettingsPrefs.getInstance().setNewAvailable(false);
			SettingsPrefs.getInstance().setUpdateCount(0);
			ThumbViewerFragment.stopAnimation();
			AppUtil.showToast(activity.context.getApplicationContext(), activity.getResources().getString(R.string.islatest_update),0);
		}

	}

	UpdateStateCallback(ClassViewerFragmentActivity activity, byte ignored) {
		this(activity);
	}
}
