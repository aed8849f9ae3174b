/*
 * Input filter that caps the favorite's content at 50 characters by trimming each insertion to the
 * room left, and toasts the limit message when no room remains.
 */
package com.tallalix.moodlockscreen.fragment;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import android.widget.Toast;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;

final class ContentLengthFilter implements InputFilter {

	private int maxLength;
	final FavoriteEditFragment fragment;

	public ContentLengthFilter(FavoriteEditFragment favoriteEditFragment) {
		this.fragment = favoriteEditFragment;
		maxLength = 50;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end,
			Spanned spanned, int dstart, int dend) {
		int destLength = spanned.length();
		// Room left equals the cap minus the text that survives the replacement. Example: 48
		// characters, none selected (dstart == dend): 50 - 48 = 2, so a 5-character paste keeps 2.
		int newLength = maxLength - (destLength - (dend - dstart));
		String text = fragment.contentEdit.getText().toString();
		if (newLength == 0 && !TextUtils.isEmpty(text)) {
			AppUtil.showToast(fragment.getActivity(),
					fragment.getString(R.string.limit), Toast.LENGTH_SHORT);

		}
		CharSequence charsequence;
		// Returning "" rejects the insertion; returning null accepts the source unchanged.
		if (newLength <= 0) {
			charsequence = "";
		} else if (newLength >= end - start) {
			charsequence = null;
		} else {
			int k = start + newLength;
			char c = source.charAt(k - 1);
			// do not cut a surrogate pair in half
			if (Character.isHighSurrogate(c)) {
				// If the last kept char is a high surrogate, one fewer char is kept; with room for
				// one char this reaches start and nothing is inserted.
				k--;
			}
			if (k == start) {
				charsequence = "";
			} else {
				charsequence = source.subSequence(start, k);
			}
		}
		return charsequence;
	}
}
