/*
 * Text watcher that shows the limit toast whenever the title is 15 or more characters long,
 * matching TitleLengthFilter's cap; the other two callbacks do nothing.
 */
package com.tallalix.moodlockscreen.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class TitleLengthWatcher implements TextWatcher {

	final FavoriteEditFragment fragment;

	TitleLengthWatcher(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Also fires on edits that leave the length at or above 15, such as deleting from 16 down
		// to 15.
		if (editable.length() >= 15) {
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
