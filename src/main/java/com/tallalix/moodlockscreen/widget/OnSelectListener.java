package com.tallalix.moodlockscreen.widget;

/**
 * Callback told the position of the row picked in SingleChoiceAdapter.
 */
public abstract interface OnSelectListener
{
	public abstract void onItemSelected(int position);
}
