/*
 * Loads one category's pictures from MagazineQuery once in onCreate and shares them with its
 * fragments. ThumbViewerFragment shows the grid, and onItemSelected() puts an ImageViewerFragment
 * over it on the back stack. A DecompressReceiver stays registered from onCreate to onDestroy.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.update.MagazineItem;

import java.util.List;

/**
 * One category's pictures (extras "subscribe_code" and "subscribe_name"): the thumbnail grid, and
 * the picture viewer over it for a tapped thumbnail. A magazine update that starts unpacking
 * closes it.
 */
public class ClassViewerFragmentActivity extends FragmentActivity implements ViewerCallback {
	Context context;
	private int subscribeCode;
	private List<MagazineItem> items;
	private DecompressReceiver decompressReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcribe_viewer);
		context = getApplicationContext();
		// A missing extra gives -1, so the query asks for mgzncategory = -1.
		subscribeCode = getIntent().getIntExtra("subscribe_code", -1);
		items = MagazineQuery.queryBySubscribeCode(context, subscribeCode);
		// Runs only on first creation. After recreation the fragment manager restores the grid,
		// and adding it again would stack a second grid.
		if (savedInstanceState == null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int spacing = getResources().getDimensionPixelSize(R.dimen.grid_horizontal_spacing);
			// Three columns with four gaps. Width 1080 and spacing 12 give (1080 - 48) / 3 = 344;
			// on a 1920-pixel-high screen the height is 344 * 1920 / 1080 = 611, keeping the
			// screen's aspect ratio.
			int thumbWidth = (metrics.widthPixels - 4 * spacing) / 3;
			int thumbHeight = thumbWidth * metrics.heightPixels / metrics.widthPixels;
			FragmentTransaction add = getSupportFragmentManager().beginTransaction();
			add.add(R.id.container, ThumbViewerFragment.newInstance(new ToolbarClickListener(this, (byte) 0),
					thumbWidth, thumbHeight, getIntent().getStringExtra("subscribe_name")));
			add.commit();
		}
		decompressReceiver = new DecompressReceiver(this);
		// Must stay paired with the unregister call in onDestroy().
		registerReceiver(decompressReceiver, new IntentFilter("android.intent.action.START_DECOMPRESS"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(decompressReceiver);
		super.onDestroy();
	}

	/**
	 * The category's pictures, loaded once: the grid and the viewer share this list.
	 */
	List<MagazineItem> getItems() {
		return items;
	}

	int getSubscribeCode() {
		return subscribeCode;
	}

	@Override
	public final void onItemSelected(int position) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.container, ImageViewerFragment.newInstance(position));
		// Added to the back stack, so Back or popBackStack() returns to the grid.
		trans.addToBackStack(null);
		trans.commit();
	}

	@Override
	public final void onUpdateSelected(MagazineItem item) {
		// Pops back to the grid; the item itself is not used.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public final void onDismiss() {
	}

	@Override
	public final void onFragmentSelected(BaseFragment baseFragment) {
	}
}
