/*
 * Keeps the pager's dot indicators in step with the selected page. Only onPageSelected acts, and
 * the other two callbacks are empty.
 */
package com.tallalix.moodlockscreen.settings;

import android.support.v4.view.ViewPager;

final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    final SubscribeActivity activity;
    private PageIndicatorListener(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int currentPage) {
        // Exactly the indicator at the selected index is enabled and all others are disabled. With
        // 3 indicators and page 3, every indicator ends up disabled.
        for (int i = 0; i < activity.pageIndicators.size(); i++) {
            if (i == currentPage) {
                activity.pageIndicators.get(i).setEnabled(true);
            } else {
                activity.pageIndicators.get(i).setEnabled(false);
            }
        }
    }

    /**
     * The byte argument is ignored, and this constructor just delegates.
     */
    PageIndicatorListener(SubscribeActivity activity, byte b) {
        this(activity);
    }
}
