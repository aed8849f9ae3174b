/*
 * Focus handler for the title field in the favorites editor: on gaining focus it moves focus to
 * the title hint, toggles the soft keyboard, shows the hint layout instead of the edit layout,
 * shows the save button and copies the hint's text into titleEdit.
 */
package com.tallalix.moodlockscreen.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TitleFocusListener implements View.OnFocusChangeListener {

	final FavoriteEditFragment fragment;

	TitleFocusListener(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			fragment.titleHint.requestFocus();
			fragment.titleHint.requestFocusFromTouch();
			fragment.titleHint.setFocusable(true);
			fragment.titleHint.setFocusableInTouchMode(true);
			fragment.inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			fragment.editLayout.setVisibility(View.GONE);
			fragment.hintLayout.setVisibility(View.VISIBLE);

			fragment.showSaveButton();

			// Runs after the layouts swap, so the hidden edit field receives whatever the hint
			// currently holds.
			fragment.titleEdit.setText(fragment.titleHint.getEditableText()
					.toString());

		}
	}
}
