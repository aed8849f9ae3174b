/*
 * Callback a paged view uses to report every switch from one page to another.
 */
package com.tallalix.moodlockscreen.widget;

public interface OnPageChangeListener
{
	/**
	 * Receives the page left and the page now shown.
	 */
	void onPageChanged(int from, int to);
}
