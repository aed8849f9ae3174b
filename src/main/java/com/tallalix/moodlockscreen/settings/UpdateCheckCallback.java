package com.tallalix.moodlockscreen.settings;

import android.content.Intent;
import android.view.View;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;
import com.tallalix.moodlockscreen.utils.AppUtil;

/**
 * Handles the result of an update check for SubscribeActivity. A false result clears the
 * new-update state and restores the option button. A true result marks an update as available and
 * opens the update screen.
 */
final class UpdateCheckCallback implements ResultCallback<Object> {
    final SubscribeActivity activity;

	private UpdateCheckCallback(SubscribeActivity activity) {
		this.activity = activity;
	}

	UpdateCheckCallback(SubscribeActivity activity, byte b) {
		/* Synthetic Access */
		this(activity);
	}

	@Override
	public final void onResult(boolean success, Object result) {
		// Only result decides the branch and success is not consulted. A null or non-Boolean
		// result throws on this cast.
		if (!(Boolean) result) {
			SettingsPrefs.setNewAvailable(false);
			SettingsPrefs.setUpdateCount(0);
			activity.dotView.setVisibility(View.GONE);
			activity.optionButton.setEnabled(true);
			activity.optionButton.clearAnimation();			
			AppUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.islatest_update), Toast.LENGTH_SHORT);
		} else {
			// The option button's spin and disabled state are left as they are on this path.
			// SubscribeActivity.onResume clears and re-enables them when the user returns.
			SettingsPrefs.setNewAvailable(true);
			Intent intent = new Intent(activity, UpdateMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

}
