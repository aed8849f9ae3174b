package com.tallalix.moodlockscreen.widget;

/**
 * Told an item id and its new checked state; the switch animation listeners call it.
 */
public abstract interface OnItemCheckedListener
{
	public abstract void onItemChecked(int itemId, boolean checked);
}
