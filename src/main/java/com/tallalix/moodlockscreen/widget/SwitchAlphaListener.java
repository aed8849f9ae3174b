/*
 * Feeds one animated value into both the mark's show progress and the overlay alpha, so the two
 * change in step frame by frame.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;

final class SwitchAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton switchButton;

    SwitchAlphaListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        this.switchButton.mark.setShowProgress(value);
        this.switchButton.overlay.setAlpha(value);
    }
}
