/*
 * Callbacks a viewer fragment sends to its host; ClassViewerFragmentActivity fills this role, and
 * ThumbViewerFragment calls onItemSelected with the tapped grid position.
 */
package com.tallalix.moodlockscreen.fragment;

import com.tallalix.moodlockscreen.update.MagazineItem;

public interface ViewerCallback {

	public abstract void onDismiss();

	public abstract void onFragmentSelected(BaseFragment baseFragment);

	public abstract void onItemSelected(int position);

	public abstract void onUpdateSelected(MagazineItem magazineitem);
}
