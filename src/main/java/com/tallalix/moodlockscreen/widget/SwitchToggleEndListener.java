/*
 * Listener for the animation that turns a SwitchButton off. At the start it makes the ball
 * transparent, starts a second animator held here and shows the overlay fully. At the end it
 * reports the item unchecked, finishes the toggle and sets state to 1.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.tallalix.moodlockscreen.R;

final class SwitchToggleEndListener implements Animator.AnimatorListener {
    /**
     * Started together with the outer animation, not after it.
     */
    private final ValueAnimator anim;
    final SwitchButton switchButton;

    SwitchToggleEndListener(SwitchButton switcher,
        ValueAnimator animator) {
        this.switchButton = switcher;
        this.anim = animator;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        if (this.switchButton.onItemCheckedListener != null) {
            this.switchButton.onItemCheckedListener.onItemChecked(this.switchButton.itemId, false);
        }
        SwitchButton.onToggleAnimationEnd(this.switchButton);
        this.switchButton.state = 1;
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        this.switchButton.ball.setBackgroundResource(R.drawable.ball_bg_trans);
        this.anim.start();
        this.switchButton.overlay.setAlpha(1.0F);
    }
}
