/*
 * List adapter that shows dialog items as rows with a name, an optional description and a radio
 * button, where only the row at checkedPosition appears checked. getView reuses rows through a
 * ViewHolder kept as the view tag. It binds a fresh ItemClickListener to each radio button, which
 * redraws the list and reports the position to the OnSelectListener. The checked row moves only
 * through setCheckedPosition.
 */
package com.tallalix.moodlockscreen.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;

import java.util.List;

public final class SingleChoiceAdapter extends BaseAdapter
{
	private List<DialogItem> items;
	/**
	 * Package-visible so ItemClickListener can call it; while it is null, clicks are not reported.
	 */
	OnSelectListener listener = null;
	private int checkedPosition = 0;

	public SingleChoiceAdapter(List<DialogItem> items, int checkedPosition)
	{
		this.items = items;
		this.checkedPosition = checkedPosition;
	}

	public final void setCheckedPosition(int position)
	{
		// The radio buttons change only when rows are rebound by getView.
		this.checkedPosition = position;
	}

	public final void setOnSelectListener(OnSelectListener listener)
	{
		this.listener = listener;
	}

	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(int position)
	{
		return (DialogItem)this.items.get(position);
	}

	public final long getItemId(int position)
	{
		// Every row reports id 0.
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder viewHolder;
		if (convertView == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_select_item, null);
			viewHolder = new ViewHolder(this, (byte)0);
			viewHolder.contentText = ((TextView)view.findViewById(R.id.content));
			viewHolder.summaryText = ((TextView)view.findViewById(R.id.summary));
			viewHolder.radioButton = ((RadioButton)view.findViewById(R.id.select));
			viewHolder.radioButton.setFocusable(false);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		// A new listener is made on each bind because recycled rows move to other positions.
		viewHolder.radioButton.setOnClickListener(new ItemClickListener(this, convertView, position, (byte)0));
		DialogItem dialogItem = (DialogItem)this.items.get(position);
		viewHolder.contentText.setText(dialogItem.getName());
		// Rows with a null or empty description hide the summary line instead of showing a blank
		// one.
		if ((dialogItem.getDescription() != null) && (!dialogItem.getDescription().equals("")))
		{
			viewHolder.summaryText.setVisibility(View.VISIBLE);
			viewHolder.summaryText.setText(dialogItem.getDescription());
		}
		else
		{
			viewHolder.summaryText.setVisibility(View.GONE);
		}
		if (position == this.checkedPosition)
		{
			viewHolder.radioButton.setChecked(true);
		}
		else
		{
			viewHolder.radioButton.setChecked(false);
		}
		return view;
	}
}
