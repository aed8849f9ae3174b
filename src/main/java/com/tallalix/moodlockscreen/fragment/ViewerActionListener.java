/*
 * Preview listener for ImageViewerFragment: when a preview starts, it updates the removed state
 * and buttons for the favorite at the current position, and it ignores preview stop.
 */
package com.tallalix.moodlockscreen.fragment;

import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.widget.PreviewListener;

final class ViewerActionListener implements PreviewListener {

	final ImageViewerFragment fragment;

	private ViewerActionListener(ImageViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPreviewStart() {//开始预览
		MagazineItem magazineitem = (MagazineItem) fragment.favorites
				.get(fragment.currentPosition);
		// Passes the opposite of the item's isRemoved value and then refreshes the buttons for the
		// same position.
		fragment.updateRemoved(!magazineitem.isRemoved());
		fragment.updateButtons(fragment.currentPosition);
	}

	@Override
	public final void onPreviewStop() {

	}

	/**
	 * The byte argument is ignored; this constructor only exposes the private one to package code.
	 */
	ViewerActionListener(ImageViewerFragment fragment, byte ignored) {
		this(fragment);
	}
}
