/*
 * Shows a three-column thumbnail grid for the subscription code passed in the intent. Code 1
 * switches to favorites mode, which lists liked pictures and shows the add-favorite button. A
 * missing or non-positive code finishes the activity in onCreate, so it never reaches onResume.
 * onResume queries again and replaces the adapter each time, including right after onCreate.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.util.Collections;
import java.util.List;

public class SubscribeViewerActivity extends Activity implements AdapterView.OnItemClickListener {
	private boolean favoriteMode;
	private List<MagazineItem> items;
	private GridView thumbGrid;
	private int subscribeCode;
	private int itemWidth;
	private int itemHeight;
	private BaseAdapter adapter;
	private Button optionButton;
	private Button addFavoriteButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_thumb_viewer);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.settings_subcribe));

		thumbGrid = (GridView) findViewById(R.id.thumb_grid);
		// Three columns, matching the division by 3 in the cell width.
		thumbGrid.setNumColumns(3);
		thumbGrid.setOnItemClickListener(this);
		optionButton = (Button) findViewById(R.id.option);
		addFavoriteButton = (Button) findViewById(R.id.add_favorite_btn);
		optionButton.setVisibility(View.VISIBLE);
		SubscribeViewerClickListener clickListener = new SubscribeViewerClickListener(this, (byte) 0);
		addFavoriteButton.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);
		// A missing extra yields -1, which the check below treats as invalid.
		subscribeCode = getIntent().getIntExtra("subscribe_code", -1);
		if (subscribeCode <= 0) {
			finish();
		} else {

			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final int width = metrics.widthPixels;
			final int height = metrics.heightPixels;
			final int spacing = (int) getResources().getDimension(R.dimen.grid_horizontal_spacing);
			// Four spacings cover the two outer edges and the two gaps. For example, 1080 px wide
			// with 12 px spacing gives (1080 - 48) / 3 = 344.
			itemWidth = (width - 4 * spacing) / 3;
			// Keeps the cell at the screen's aspect ratio. For example, a 1920 px height gives
			// 1920 * 344 / 1080 = 611.
			itemHeight = height * itemWidth / width;
			favoriteMode = subscribeCode == 1;
			
			if (favoriteMode) {
				addFavoriteButton.setVisibility(View.VISIBLE);
				items = MagazineQuery.getLikedPicInfos(getApplicationContext());
				adapter = new FavoriteThumbAdapter(getApplicationContext(), items, itemWidth,
						itemHeight);
				optionButton.setVisibility(View.GONE);
			} else {
				addFavoriteButton.setVisibility(View.GONE);
				items = MagazineQuery.queryBySubscribeCode(getApplicationContext(), subscribeCode);
				// The query may return null, in which case sorting is skipped and the adapter
				// receives null.
				if (items != null) {
					Collections.sort(items, new ItemOrderComparator());
				}
				adapter = new ThumbAdapter(getApplicationContext(), items, itemWidth, itemHeight);
			}
			this.thumbGrid.setAdapter(adapter);
			
			AppUtil.setStatusBarTint(this, (RelativeLayout) titleView.getParent());
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means changes made in screens opened from this one appear when the user
		// returns.
		if (favoriteMode) {
			items = MagazineQuery.getLikedPicInfos(getApplicationContext());
			adapter = new FavoriteThumbAdapter(getApplicationContext(), items, itemWidth,
					itemHeight);
		} else {
			items = MagazineQuery.queryBySubscribeCode(getApplicationContext(), subscribeCode);
			if (items != null) {
				Collections.sort(items, new ItemOrderComparator());
			}
			adapter = new ThumbAdapter(getApplicationContext(), items, itemWidth, itemHeight);
		}
		this.thumbGrid.setAdapter(adapter);
	}

}
