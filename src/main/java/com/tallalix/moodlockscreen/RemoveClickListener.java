/*
 * Opens the activity's prebuilt remove confirmation dialog on click; it is created in
 * LockscreenActivity.onCreate.
 */
package com.tallalix.moodlockscreen;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
	final LockscreenActivity activity;

	RemoveClickListener(LockscreenActivity lockscreenActivity) {
		activity = lockscreenActivity;
	}
        
        @Override
        public final void onClick(View view) {
        	this.activity.removeDialog.show();
        }
}
