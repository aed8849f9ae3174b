/*
 * Moves the ball from the center of the switch to its right end as the animated value goes from 0
 * to 1.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

final class SwitchThumbMoveListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton switchButton;

    SwitchThumbMoveListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float) animator.getAnimatedValue()).floatValue();
        int i = this.switchButton.switchWidth;
        // With switchWidth 100 and ballSize 40, a value of 0 gives margin 30 and a value of 1
        // gives 60.
        int j = (int) (((i - this.switchButton.ballSize) / 2.0F) * value) + (i - this.switchButton.ballSize) / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.switchButton.ballSize, this.switchButton.ballSize);
        params.leftMargin = j;
        this.switchButton.ball.setLayoutParams(params);
    }
}
