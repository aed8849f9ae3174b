package com.tallalix.moodlockscreen.widget;

public abstract interface OnSizeChangeListener
{
	/**
	 * Receives the new width and height after a size change.
	 */
	public abstract void onSizeChanged(int width, int height);
}
