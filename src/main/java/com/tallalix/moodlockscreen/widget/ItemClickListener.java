/*
 * Click handler for one adapter row: it makes the adapter redraw its rows and then reports the row
 * position to the adapter's OnSelectListener, if one is set.
 */
package com.tallalix.moodlockscreen.widget;

import android.view.View;

final class ItemClickListener implements View.OnClickListener
{
	final SingleChoiceAdapter adapter;
	private View v;
	private int position;

	private ItemClickListener(SingleChoiceAdapter adapter, View view, int position)
	{
		this.adapter = adapter;
		this.position = position;
		this.v = view;
	}

	ItemClickListener(SingleChoiceAdapter adapter, View view, int position, byte ignored)
	{
		this(adapter, view, position);
	}
	
	public final void onClick(View view)
	{
		this.adapter.notifyDataSetChanged();
		if (this.adapter.listener != null)
			this.adapter.listener.onItemSelected(this.position);
	}
}
