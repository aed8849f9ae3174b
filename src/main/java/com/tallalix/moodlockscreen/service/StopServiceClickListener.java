/*
 * Dialog button handler that stops the update service with stopSelf, ignoring which button was
 * tapped.
 */
package com.tallalix.moodlockscreen.service;

import android.content.DialogInterface;

final class StopServiceClickListener implements DialogInterface.OnClickListener {
	final UpdateSelfService service;
	
	StopServiceClickListener(UpdateSelfService service) {
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		service.stopSelf();
	}
}
