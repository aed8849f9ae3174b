/*
 * Reacts to the FINISH_DECOMPRESS broadcast by reloading the subscription items into the grid. Any
 * other action is ignored.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class SubscribeReceiver extends BroadcastReceiver{
    final SubscribeActivity activity;

    SubscribeReceiver(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("android.intent.action.FINISH_DECOMPRESS".equals(action)){
            // The sort list is created if absent, so the reload below always has a list.
            if(activity.sortList == null){
                activity.sortList = new SubscribeSortList(activity.getApplicationContext());
            }
                // Unlike ListRefreshHandler, the grid is shown even when the list is empty, and
                // the loading view is left unchanged.
                activity.dotView.setVisibility(View.INVISIBLE);
                activity.sortList.loadItems();
                activity.gridView.setAdapter(activity.gridAdapter);
                activity.gridAdapter.setItems(activity.sortList.getItems());
                activity.gridView.setVisibility(View.VISIBLE);
        }
    }
}
