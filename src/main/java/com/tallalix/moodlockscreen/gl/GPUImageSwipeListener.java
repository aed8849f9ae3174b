/*
 * On each animator tick, turns the animated value into a horizontal offset from a fixed start,
 * left or right by the view's direction and scaled by offsetX, passes the filter that offset minus
 * startX, and requests a redraw.
 */
package com.tallalix.moodlockscreen.gl;

import android.animation.ValueAnimator;

final class GPUImageSwipeListener implements ValueAnimator.AnimatorUpdateListener {
	final GPUImageView view;
	private float startOffset;
	private GPUImageSwipeListener(GPUImageView view, float start) {
		this.view = view;
		this.startOffset = 0f;
		this.startOffset = start;
	}

	GPUImageSwipeListener(GPUImageView view, float start, byte unused) {
		this(view, start);
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
	
		if (view.filter != null) {
			float value = Float.parseFloat(animation.getAnimatedValue()
					.toString());
			// Any direction other than Left or Right leaves the offset at 0.
			float offset = 0f;
			if(view.direction == SlideDirection.Left)
			{
				offset = startOffset - value * view.offsetX;
			}
			else if(view.direction == SlideDirection.Right)
			{
				offset = startOffset + value * view.offsetX;
			}
			view.filter.onSlide(view.direction, offset - view.startX);
			view.requestRender();
		}
	}
}
