/*
 * Handles the result of loading subscription info and decides whether the grid or the
 * network-unavailable view appears. The option button is re-enabled first in every case. On
 * success the sort list is created if absent, loaded, and a refresh is queued as message 1 for
 * ListRefreshHandler. The builtin-resource flag is set true on success and false on failure.
 */
package com.tallalix.moodlockscreen.settings;

import android.view.View;

import com.tallalix.moodlockscreen.task.ResultCallback;

public final class SubscribeInfoCallback implements ResultCallback {
    final SubscribeActivity activity;

    public SubscribeInfoCallback(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean result, Object arg) {
        activity.optionButton.setEnabled(true);
        if (result) {
            // The list is created lazily with the application context, so this works even when no
            // list was built earlier.
            if (activity.sortList == null) {
                activity.sortList = new SubscribeSortList(activity.getApplicationContext());
            }
            // ListRefreshHandler loads items again when it handles message 1.
            activity.sortList.loadItems();
            // Removing any pending message 1 before sending a new one means repeated results queue
            // only a single refresh.
            activity.handler.removeMessages(1);
            activity.handler.obtainMessage(1).sendToTarget();
            SettingsPrefs.setCurrentResBuiltin(true);
        } else {
            // On failure, items already stored are still shown. Only an empty or missing list brings
            // up the network-unavailable view.
            if (activity.sortList != null && activity.sortList.getItems().size() > 0) {
                activity.handler.removeMessages(1);
                activity.handler.obtainMessage(1).sendToTarget();
            } else {
                activity.networkUnavailableView.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
            }
            SettingsPrefs.setCurrentResBuiltin(false);
        }
    }
}
