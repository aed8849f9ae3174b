/*
 * Counterpart of FadeInListener: at the start it makes the preview unclickable, and at the end it
 * hides it, brings back the remove button and title bar, and clears isSlidOut.
 */
package com.tallalix.moodlockscreen.fragment;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {

	final ImageViewerFragment fragment;

	FadeOutListener(ImageViewerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.previewer.setVisibility(View.GONE);
		fragment.removeButton.setVisibility(View.VISIBLE);
		fragment.titleBar.setVisibility(View.VISIBLE);
		fragment.isSlidOut = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation view) {
		// Taps cannot reach the preview while it fades, because the click is turned off here
		// before it vanishes.
		fragment.previewer.setClickable(false);
	}
}
