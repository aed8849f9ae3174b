/*
 * Passes each animated value to the track's slide progress, so the track follows the switch
 * animation frame by frame.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;

final class SwitchProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton switchButton;

    SwitchProgressListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        this.switchButton.track.setSlideProgress(value);
    }
}
