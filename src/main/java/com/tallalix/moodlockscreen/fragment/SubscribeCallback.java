/*
 * Handles the result of the SUBSCRIBE_INFO task started by the option button. On success it merges
 * the fetched subscriptions into the saved ones, stores the merged list on the application and
 * starts the UPDATE_STATE task, whose UpdateStateCallback finishes the check. On failure it stops
 * the option button's spin and toasts an HTTP error.
 */
package com.tallalix.moodlockscreen.fragment;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.task.ResultCallback;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.util.List;

final class SubscribeCallback implements ResultCallback {

	final ClassViewerFragmentActivity activity;

	private SubscribeCallback(ClassViewerFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean success, Object object) {

		List list = (List) object;//获取到的订阅信息的列表
		if (success) {

			// The saved list is loaded first so that mergeItems combines the fetched entries with
			// it instead of replacing it.
			SubscribeSortList subscribeSortList = new SubscribeSortList(
					LockscreenApplication.instance);//先加载本地文件
			subscribeSortList.loadItems();
			subscribeSortList.mergeItems(list);//将从网络上返回的订阅信息跟本地的订阅信息进行合并
			List<SubscribeItem> settingsList = subscribeSortList.getItems();//获取合并的订阅信息加入新的列表中

			((LockscreenApplication) activity.getApplication())
					.setSettingList(settingsList);
			// The option button keeps spinning here; UpdateStateCallback stops it or opens the
			// update screen.
			TaskManager.getInstance().startTask(TaskType.UPDATE_STATE,
					activity.getApplicationContext(),
					new UpdateStateCallback(activity, (byte) 0));

		} else {

			// Without this the button would stay disabled and spinning, since playAnimation
			// disabled it.
			ThumbViewerFragment.stopAnimation();

			AppUtil.showToast(activity.context.getApplicationContext(),
					activity.getString(R.string.update_error_http),0);

		}

	}

	/**
	 * The byte argument is ignored; this constructor only lets package code reach the private one.
	 */
	SubscribeCallback(ClassViewerFragmentActivity activity, byte ignored) {
		this(activity);
	}
}
