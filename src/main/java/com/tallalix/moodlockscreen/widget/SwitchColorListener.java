/*
 * Passes each animated value to the track's color progress, so the track's color follows the
 * switch animation.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;

final class SwitchColorListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton switchButton;

    SwitchColorListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        this.switchButton.track.setColorProgress(value);
    }
}
