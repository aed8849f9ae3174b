/*
 * Text watcher that shows the limit toast whenever the content reaches 50 characters, the same cap
 * ContentLengthFilter applies; the before and on-change callbacks do nothing.
 */
package com.tallalix.moodlockscreen.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class ContentLengthWatcher implements TextWatcher {

	final FavoriteEditFragment fragment;

	ContentLengthWatcher(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Fires on each change once the length is 50 or more, so deleting down to exactly 50 also
		// shows it.
		if (editable.length() >= 50) {
			AppUtil.showToast(fragment.getActivity(),
					fragment.getString(R.string.limit), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
