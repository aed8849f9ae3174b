/*
 * Caches a row's content text, summary text and radio button so that recycled rows skip the
 * findViewById lookups in getView.
 */
package com.tallalix.moodlockscreen.widget;

import android.widget.RadioButton;
import android.widget.TextView;

final class ViewHolder
{
	TextView contentText;
	RadioButton radioButton;
	TextView summaryText;
	final SingleChoiceAdapter adapter;

	private ViewHolder(SingleChoiceAdapter adapter)
	{
		this.adapter = adapter;
	}

	ViewHolder(SingleChoiceAdapter adapter, byte ignored)
	{
		this(adapter);
	}
}
