/*
 * Animation listener for the preview fade-in on ImageViewerFragment: at the start it shows the
 * preview, makes it clickable and hides the remove button and title bar, and at the end it sets
 * isSlidOut.
 */
package com.tallalix.moodlockscreen.fragment;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {

	final ImageViewerFragment fragment;

	FadeInListener(ImageViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Set only after the animation ends, so during the fade the flag still reads false.
		fragment.isSlidOut = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		fragment.previewer.setVisibility(View.VISIBLE);
		fragment.removeButton.setVisibility(View.GONE);
		fragment.titleBar.setVisibility(View.GONE);
		fragment.previewer.setClickable(true);

	}
}
