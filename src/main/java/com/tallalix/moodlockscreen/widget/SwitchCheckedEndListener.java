/*
 * Listener for the animation that turns a SwitchButton on. At the start it centers the ball and
 * resets the mark. At the end it reports the item as checked, lets SwitchButton finish the toggle
 * and sets state to 0.
 */
package com.tallalix.moodlockscreen.widget;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

import com.tallalix.moodlockscreen.R;

final class SwitchCheckedEndListener implements Animator.AnimatorListener {
    final SwitchButton switchButton;

    SwitchCheckedEndListener(SwitchButton switcher) {
        this.switchButton = switcher;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        if (this.switchButton.onItemCheckedListener != null)
            this.switchButton.onItemCheckedListener.onItemChecked(this.switchButton.itemId, true);
        SwitchButton.onToggleAnimationEnd(this.switchButton);
        // State 0 is set only after the listener and onToggleAnimationEnd have run.
        this.switchButton.state = 0;
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        int i = this.switchButton.ballSize;
        // Centering uses the view width: a width of 100 and a ball of 40 give a left margin of 30.
        int j = (this.switchButton.getWidth() - i) / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.switchButton.ballSize,
            this.switchButton.ballSize);
        params.leftMargin = j;
        this.switchButton.ball.setLayoutParams(params);
        this.switchButton.ball.setBackgroundResource(R.drawable.ball_bg);
        this.switchButton.ball.setVisibility(View.VISIBLE);
        this.switchButton.mark.reset();
    }
}
