/*
 * Listener for the hide animation of a SwitchButton: the ball leaves the layout as the animation
 * starts, and SwitchButton.onHideAnimationEnd runs once it ends.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.Animator;
import android.view.View;

final class SwitchHideListener implements Animator.AnimatorListener {
    final SwitchButton switchButton;

    SwitchHideListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        SwitchButton.onHideAnimationEnd(this.switchButton);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        this.switchButton.ball.setVisibility(View.GONE);
    }
}
