/*
 * Broadcast receiver held by ClassViewerFragmentActivity that closes the activity when the
 * decompress action arrives, after toasting the start-update message.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class DecompressReceiver extends BroadcastReceiver {

    final ClassViewerFragmentActivity activity;

    DecompressReceiver(ClassViewerFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored; the duration 0 given to showToast is the short length.
        if ("android.intent.action.START_DECOMPRESS".equals(intent.getAction())) {
            AppUtil.showToast(context, activity.getResources().getString(R.string.start_update),0);
            activity.finish();
        }
    }
}
