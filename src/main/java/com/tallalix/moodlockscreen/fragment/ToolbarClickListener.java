/*
 * Handles clicks on the thumbnail screen's title and option buttons, chosen by view id. The title
 * closes the activity. The option button records a statistics event, spins the button, and then
 * either opens UpdateMainActivity straight away when SettingsPrefs already flags a new update, or
 * starts SUBSCRIBE_INFO, whose SubscribeCallback carries the check on. Without a network it stops
 * the spin and toasts.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.Intent;
import android.view.View;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

final class ToolbarClickListener implements View.OnClickListener {

	final ClassViewerFragmentActivity activity;

	private ToolbarClickListener(ClassViewerFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.option:
				// report the update click to statistics
				switch (activity.getSubscribeCode()) {
					case 2:
						StatisticalLightLogger.recordEvent(activity.context, "00070033");
						break;
					case 3:
						StatisticalLightLogger.recordEvent(activity.context, "00070034");
						break;
					case 4:
						StatisticalLightLogger.recordEvent(activity.context, "00070035");
						break;
					case 5:
						StatisticalLightLogger.recordEvent(activity.context, "00070036");
						break;
					case 6:
						StatisticalLightLogger.recordEvent(activity.context, "00070037");
						break;
					case 7:
						StatisticalLightLogger.recordEvent(activity.context, "00070038");
						break;
					case 8:
						StatisticalLightLogger.recordEvent(activity.context, "00070039");
						break;
					default:
						break;
				}

				// Starts before the network check, so the offline branch below must stop it again.
				ThumbViewerFragment.playAnimation();

				if (AppUtil.isNetworkAvailable(activity.context)) {

					// UpdateStateCallback sets this flag; while it is true, the network fetch is
					// skipped.
					if (SettingsPrefs.getInstance().isNewAvailable()) {
						Intent intent = new Intent(activity.context, UpdateMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.context.startActivity(intent);
					} else {
						TaskManager.getInstance().startTask(TaskType.SUBSCRIBE_INFO,//从网络获取新订阅信息
								activity.context, new SubscribeCallback(activity, (byte) 0));
					}

				} else {
					ThumbViewerFragment.stopAnimation();
					AppUtil.showToast(activity.context, activity.getResources().getString(R.string.network_is_not_avaliable),0);
				}

				break;
			case R.id.title:
				activity.finish();

				break;
			default:
				break;
		}

	}

	/**
	 * The byte argument is ignored; this constructor only exposes the private one to package code.
	 */
	ToolbarClickListener(ClassViewerFragmentActivity activity, byte ignored) {
		this(activity);
	}
}
