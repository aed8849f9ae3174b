/*
 * Refreshes the subscription grid of a SubscribeActivity when message 1 arrives on its handler.
 * SubscribeInfoCallback posts that message.
 */
package com.tallalix.moodlockscreen.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ListRefreshHandler implements Handler.Callback {
    final SubscribeActivity activity;

    private ListRefreshHandler(SubscribeActivity activity) {
        this.activity = activity;
    }

    ListRefreshHandler(SubscribeActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Only message 1 is acted on. Any other code does nothing and falls to the return.
        switch (msg.what) {
            case 1:
                // sortList must already exist. SubscribeInfoCallback creates it, or checks it is
                // non-null, before posting message 1.
                activity.sortList.loadItems();
                // The grid is shown only when the list has items and gridView exists. The loading
                // view is hidden in every case.
                if(activity.sortList.getItems().size() > 0 && activity.gridView != null){
                    activity.gridView.setAdapter(activity.gridAdapter);
                    activity.gridAdapter.setItems(activity.sortList.getItems());
                    activity.gridView.setVisibility(View.VISIBLE);
                }
                activity.loadingView.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
