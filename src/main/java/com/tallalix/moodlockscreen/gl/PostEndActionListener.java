/*
 * Posts a runnable to the view's handler when an animation ends, so the action runs as a later
 * message and not inside the callback. Animator also calls onAnimationEnd after a cancel, so
 * cancelled animations trigger it too. A null action does nothing.
 */
package com.tallalix.moodlockscreen.gl;

import android.animation.Animator;

final class PostEndActionListener implements Animator.AnimatorListener {
    private final Runnable endAction;
    final GPUImageView view;

    PostEndActionListener(GPUImageView view, Runnable runnable) {
        this.view = view;
        this.endAction = runnable;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.endAction != null) {
            this.view.handler.post(this.endAction);
        }
    }
}
