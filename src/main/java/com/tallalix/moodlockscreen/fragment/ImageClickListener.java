package com.tallalix.moodlockscreen.fragment;

import android.view.View;

/**
 * Forwards any click on the preview to changeMode; the clicked view is not used.
 */
final class ImageClickListener implements View.OnClickListener {

	final ImageViewerFragment fragment;

	ImageClickListener(ImageViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// 点击preview
		fragment.changeMode();
	}
}
