/*
 * Each frame sets the mark's hide progress, fades the overlay inversely, and moves the ball from
 * the right end toward the center.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

final class SwitchLayoutListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton switchButton;

    SwitchLayoutListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        this.switchButton.mark.setHideProgress(value);
        this.switchButton.overlay.setAlpha(1.0F - value);
        // With switchWidth 100 and ballSize 40 the travel is 60: a value of 0 gives margin 60 and
        // a value of 1 gives 30.
        int i = (int) (((2.0F - value) * (this.switchButton.switchWidth - this.switchButton.ballSize)) / 2.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.switchButton.ballSize, this.switchButton.ballSize);
        params.leftMargin = i;
        this.switchButton.ball.setLayoutParams(params);
    }
}
