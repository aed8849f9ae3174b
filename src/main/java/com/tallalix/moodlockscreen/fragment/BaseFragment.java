/*
 * Tells a ViewerCallback host, on each resume, that this fragment is shown.
 */
package com.tallalix.moodlockscreen.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that may take the back press before its host does. While it is shown its host, a
 * ViewerCallback, knows it as the current fragment.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		// Skips hosts that are not ViewerCallbacks, so the fragment works in any activity.
		if (getActivity() instanceof ViewerCallback) {
			((ViewerCallback) getActivity()).onFragmentSelected(this);
		}
	}

	/**
	 * True when the back press was consumed here.
	 */
	boolean onBackPressed() {
		// The default leaves the back press to the host.
		return false;
	}
}
