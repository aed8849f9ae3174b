/*
 * Makes a horizontal scroll view act as a pager that always comes to rest on a page boundary, one
 * view width per page. The fling override only records the velocity. onTouchEvent reads that
 * velocity when the finger lifts and picks the next, previous or nearest page. snapToPage then
 * clamps the page, scrolls to it and notifies the listener. currentPage is the state these steps
 * share, and it changes only inside snapToPage.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the pages of its container (its one child) a whole page at a time: a fling moves one
 * page, a drag settles on the nearest. The listener hears (previous page, new page).
 */
public class ScreenHorizontalScrollView extends HorizontalScrollView {
    private OnPageChangeListener pageChangeListener;
    private int currentPage = 0;
    private int flingVelocity = 0;

    public ScreenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Overridden so no free fling scroll starts; the velocity a fling would have used is kept for
     * onTouchEvent to read when the finger lifts.
     */
    @Override
    public void fling(int velocityX) {
        // the page is chosen on ACTION_UP instead
        flingVelocity = velocityX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so only a fling raised while handling this event counts; a stale velocity
        // from an earlier gesture would turn a slow drag into a page turn.
        flingVelocity = 0;
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            int page;
            if (flingVelocity > 0) {
                page = currentPage + 1;
            } else if (flingVelocity < 0) {
                page = currentPage - 1;
            } else {
                // Without a fling the nearest page wins: scrollX 540 on a 400 px wide view gives
                // 1.35, which rounds to page 1. The width check above keeps this from dividing by
                // zero.
                page = Math.round((float) getScrollX() / getWidth());
            }
            snapToPage(page);
            return true;
        }
        return handled;
    }

    private void snapToPage(int page) {
        int count = getChildCount() > 0 ? ((ViewGroup) getChildAt(0)).getChildCount() : 0;
        // Keeps the page within 0..count-1, so a fling past either end stays on the first or last
        // page.
        page = Math.max(0, Math.min(page, count - 1));
        smoothScrollTo(page * getWidth(), 0);
        if (page != currentPage && page >= 0) {
            int previous = currentPage;
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(previous, page);
            }
        }
    }
}
