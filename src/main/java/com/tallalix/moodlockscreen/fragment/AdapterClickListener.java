/*
 * Turns a tap on a viewer page into a mode change on the owning fragment, but only once its
 * favorites list exists.
 */
package com.tallalix.moodlockscreen.fragment;

import android.view.View;

final class AdapterClickListener implements View.OnClickListener {

	final ImageViewerFragment$ViewerAdapter adapter;

	AdapterClickListener(ImageViewerFragment$ViewerAdapter vieweradapter) {
		this.adapter = vieweradapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.fragment.favorites != null) {
			adapter.fragment.changeMode();
		}
	}
}
