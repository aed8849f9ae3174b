/*
 * Input filter that caps the favorite's title at 15 characters: it trims each insertion to the
 * room left and toasts the limit message when none remains.
 */
package com.tallalix.moodlockscreen.fragment;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class TitleLengthFilter implements InputFilter {

	private int maxLength;
	final FavoriteEditFragment fragment;

	public TitleLengthFilter(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
		maxLength = 15;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end,
			Spanned spanned, int dstart, int dend) {
		int destLength = spanned.length();
		int newLength = maxLength - (destLength - (dend - dstart));// 15-(13-(7-0))
		String text = fragment.titleEdit.getText().toString();
		if (newLength == 0 && !TextUtils.isEmpty(text)) {
			AppUtil.showToast(fragment.getActivity(),
					fragment.getString(R.string.limit), Toast.LENGTH_SHORT);

		}
		CharSequence charsequence;
		// Example: 14 characters, none selected, inserting "abc": room is 15 - 14 = 1, so the else
		// branch keeps only "a".
		if (newLength <= 0) {
			charsequence = "";
		} else if (newLength >= end - start) {
			// null tells the framework to accept the source as given; "" drops it.
			charsequence = null;
		} else {
			int sequenceStart = start + newLength;

			char c = source.charAt(sequenceStart - 1);
			// do not cut a surrogate pair in half
			if (Character.isHighSurrogate(c)) {
				// Steps back past a high surrogate so a character outside the basic plane is never
				// split; if this leaves no room, nothing is inserted.
				sequenceStart--;
			}
			if (sequenceStart == start) {
				charsequence = "";
			} else {
				charsequence = source.subSequence(start, sequenceStart);
			}
		}
		return charsequence;
	}

}
