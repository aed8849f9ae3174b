/*
 * Focus handler for the content field in the favorites editor: when the field gains focus, it
 * moves focus to the content hint field, toggles the soft keyboard, swaps the edit layout for the
 * hint layout and shows the save button.
 */
package com.tallalix.moodlockscreen.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ContentFocusListener implements View.OnFocusChangeListener {

	final FavoriteEditFragment fragment;

	ContentFocusListener(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// Requesting focus alone is not enough for touch mode, so focus is also requested
			// through touch and both focusable flags are set.
			fragment.contentHint.requestFocus();
			fragment.contentHint.requestFocusFromTouch();
			fragment.contentHint.setFocusable(true);
			fragment.contentHint.setFocusableInTouchMode(true);
			fragment.inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			fragment.editLayout.setVisibility(View.GONE);
			fragment.hintLayout.setVisibility(View.VISIBLE);

			fragment.showSaveButton();
		}
	}
}
