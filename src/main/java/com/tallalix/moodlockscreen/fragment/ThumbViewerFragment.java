/*
 * Shows a three-column grid of magazine thumbnails under a title and an option button, and reports
 * grid taps to the hosting ClassViewerFragmentActivity as a ViewerCallback. Thumbnail width,
 * height and title travel in the arguments bundle written by newInstance and read in onCreate.
 * Each onResume fetches the activity's items, sorts them and builds or refreshes the adapter. The
 * option button and its spin animation sit in static fields, so callbacks that hold no fragment
 * can start and stop the spin through playAnimation and stopAnimation.
 */
package com.tallalix.moodlockscreen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.settings.ItemOrderComparator;
import com.tallalix.moodlockscreen.settings.ThumbAdapter;
import com.tallalix.moodlockscreen.update.MagazineItem;

import java.util.Collections;
import java.util.List;

public class ThumbViewerFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Static, so every newInstance call replaces the listener for all instances; onCreateView
	 * attaches it to both the title and the option button, and the listener tells them apart by
	 * view id.
	 */
	private static View.OnClickListener clickListener;

	private ViewerCallback listener;
	private String name;

	private int thumbWidth;
	private int thumbHeight;

	private TextView titleView;
	/**
	 * Static and overwritten by each onCreateView, so it points at the button of the most recently
	 * created view.
	 */
	private static Button optionButton;
	private GridView grid;
	private ThumbAdapter adapter;
	private List<MagazineItem> items;

	/**
	 * Loaded in onCreateView; until then playAnimation does nothing.
	 */
	static Animation animation = null;

	public static final ThumbViewerFragment newInstance(
			View.OnClickListener listener, int thumbWidth, int thumbHeight,
			String name) {
		final ThumbViewerFragment f = new ThumbViewerFragment();
		clickListener = listener;

		final Bundle bundle = new Bundle();
		bundle.putInt("width", thumbWidth);
		bundle.putInt("height", thumbHeight);
		bundle.putString("name", name);
		f.setArguments(bundle);
		return f;
	}

	public static void playAnimation() {
		// Both the button and the animation must exist. The button is disabled while spinning so
		// it cannot start a second check until stopAnimation re-enables it.
		if (optionButton != null && animation != null) {
			optionButton.startAnimation(animation);
			optionButton.setEnabled(false);
		}

	}

	public static void stopAnimation() {
		if (optionButton != null) {
			optionButton.setEnabled(true);
			optionButton.clearAnimation();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle bundle = getArguments();

		if (bundle != null) {
			thumbWidth = bundle.getInt("width");
			thumbHeight = bundle.getInt("height");

			name = bundle.getString("name");
		} else {
			// Reached when the fragment was built without newInstance and so has no arguments
			// bundle.
			throw new RuntimeException(
					"Parameters passed to ThumbViewerFragment are wrong!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View root = inflater.inflate(
				R.layout.picture_thumb_viewer, container, false);

		titleView = (TextView) root.findViewById(R.id.title);

		optionButton = (Button) root.findViewById(R.id.option);
		optionButton.setVisibility(View.VISIBLE);

		optionButton.setEnabled(true);
		grid = (GridView) root.findViewById(R.id.thumb_grid);

		grid.setNumColumns(3);
		grid.setOnItemClickListener(this);

		titleView.setText(name);
		titleView.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);

		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.updare_button);
		LinearInterpolator lir = new LinearInterpolator(); // 设置匀速转动，即周期性
		animation.setInterpolator(lir);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Forces the next onResume to build a fresh adapter and attach it to the new grid after
		// the view is recreated.
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() instanceof ClassViewerFragmentActivity) {
			listener = (ClassViewerFragmentActivity) getActivity();
			// The host must be a ClassViewerFragmentActivity; the sort reorders the list object
			// getItems returns, in place.
			items = ((ClassViewerFragmentActivity) getActivity()).getItems();
			if (items != null) {
				Collections.sort(items, new ItemOrderComparator());
			}

		} else {
			throw new RuntimeException(
					"Parent activity of ThumbViewerFragment error!");
		}

		// The first resume after view creation builds and attaches the adapter; later resumes only
		// hand it the re-sorted items.
		if (adapter == null) {

			adapter = new ThumbAdapter(getActivity(), items, thumbWidth,
				thumbHeight);
			grid.setAdapter(adapter);
		} else {
			adapter.setItems(items);
		}

		// Clears any spin left from an earlier check each time the fragment resumes.
		optionButton.clearAnimation();
		optionButton.setEnabled(true);
	}

}
