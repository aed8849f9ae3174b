/*
 * Moves the enabled mark in pageIndicators from the old page's image to the new page's image when
 * the page changes.
 */
package com.tallalix.moodlockscreen.update;

import android.widget.ImageView;

import com.tallalix.moodlockscreen.widget.OnPageChangeListener;

final class IndicatorListener implements OnPageChangeListener {
    final UpdateMainActivity activity;

    private IndicatorListener(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }

    IndicatorListener(UpdateMainActivity updateMainActivity, byte ignored) {
        this(updateMainActivity);
    }

    @Override
    public final void onPageChanged(int src, int dst) {
        // Both indexes are checked only against the size; a change past the end is ignored.
        if(dst < activity.pageIndicators.size() && src < activity.pageIndicators.size()) {
            ((ImageView) activity.pageIndicators.get(src)).setEnabled(false);
            ((ImageView) activity.pageIndicators.get(dst)).setEnabled(true);
        }
    }
}
