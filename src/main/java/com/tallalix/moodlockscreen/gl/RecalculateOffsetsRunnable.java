/*
 * Queued by LockScreenBlurFilter.onSetSize through runOnDraw so that updateFilterValues runs with
 * the GL context.
 */
package com.tallalix.moodlockscreen.gl;

final class RecalculateOffsetsRunnable implements Runnable {
    final LockScreenBlurFilter filter;

    RecalculateOffsetsRunnable(LockScreenBlurFilter filter) {
        this.filter = filter;
    }

    @Override
    public final void run() {
        this.filter.updateFilterValues();
    }
}
