/*
 * Hosts the favorites screen. A thumbnail grid fragment is kept under the tag "thumbs", and an
 * image viewer or an edit fragment is swapped over it on the back stack. The liked-picture list
 * comes from MagazineQuery and is held in favoriteList, which the grid and the viewer read through
 * getFavorites. It is reloaded on resume, before the viewer opens, and when the viewer closes with
 * no item. Tapping a grid cell calls onItemSelected, the viewer reports back through the
 * ViewerCallback methods, and a successful crop result from the grid's picker opens the edit
 * fragment.
 */
package com.tallalix.moodlockscreen.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.settings.ItemOrderComparator;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.FileOps;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FavoriteFragmentActivity extends FragmentActivity
        implements ViewerCallback {

    private FragmentManager fragmentManager = null;
    /**
     * Liked items as last loaded. getFavorites returns this reference, so a reload here replaces
     * what the fragments read next.
     */
    private List<MagazineItem> favoriteList;
    /**
     * Set by fragments through onFragmentSelected; onBackPressed asks it first.
     */
    private BaseFragment currentFragment;
    private String language;
    private FavoriteThumbFragment thumbFragment;

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onItemSelected(int position) {
        // Reloaded before the viewer is created, so the viewer's onResume, which reads
        // getFavorites, indexes into the current liked list. A null or empty list opens nothing.
        favoriteList = MagazineQuery.getLikedPicInfos(this.getApplicationContext());

        if (favoriteList != null && !favoriteList.isEmpty()) {
            ImageViewerFragment f = ImageViewerFragment.newInstance(position);
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(R.id.container, f);
            // The back stack entry lets back navigation and popBackStack return to the grid.
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    @Override
    public final void onFragmentSelected(BaseFragment f) {
        currentFragment = f;
    }

    @Override
    public final void onUpdateSelected(MagazineItem item) {
        // A liked item is appended to the grid's list. A non-null item that is not liked changes
        // nothing. Null means the viewer closed without an item, so the whole liked list is
        // reloaded.
        if (item != null) {
            if (item.getLiked() == 1) {
                favoriteList.add(item);
                thumbFragment.updateFavorites(favoriteList);
            }
        } else {
            favoriteList = MagazineQuery.getLikedPicInfos(this.getApplicationContext());
            thumbFragment.updateFavorites(favoriteList);
        }
        // Each path pops the viewer off, showing the grid again.
        fragmentManager.popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the picker started by the grid's add button. The edit fragment opens only if
        // the crop output file at the grid's current path exists.
        if (resultCode == RESULT_OK) {
            String path = thumbFragment.getCurrentImagePath();
            if (path != null && new File(path).exists()) {
                FavoriteEditFragment f = FavoriteEditFragment.newInstance(path);
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.replace(R.id.container, f);
                trans.addToBackStack(null);
                trans.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment may consume back itself. Otherwise one back stack entry is popped,
        // and the activity closes only when none are left.
        if (currentFragment != null && currentFragment.onBackPressed()) {
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // translucent status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_subcribe_viewer);

        // The extra key is read as spelled. The screen closes when the language it was opened with
        // differs from the device default.
        language = getIntent().getStringExtra("languange");
        if (!language.equals(Locale.getDefault().getLanguage())) {
            this.finish();
        }

        fragmentManager = getSupportFragmentManager();
        favoriteList = MagazineQuery.getLikedPicInfos(this.getApplicationContext());

        if (favoriteList != null && !favoriteList.isEmpty()) {
            // Only this first load is sorted; the later reloads keep the query's order.
            Collections.sort(favoriteList, new ItemOrderComparator());
        }

        if (favoriteList == null || favoriteList.isEmpty()) {
            // With no favorites left, the saved favorites folder is deleted.
            FileOps.deletePath(AppUtil.getMoodLockPath(FavoriteFragmentActivity.this, "MyFavourity/"), false);
        }

        // A recreated activity gets its grid back from the fragment manager.
        thumbFragment = (FavoriteThumbFragment) fragmentManager.findFragmentByTag("thumbs");
        if (thumbFragment == null) {
            thumbFragment = new FavoriteThumbFragment();
            FragmentTransaction add = fragmentManager.beginTransaction();
            add.add(R.id.container, thumbFragment, "thumbs");
            add.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(" testuser ", " onResume ");
        favoriteList = MagazineQuery.getLikedPicInfos(this.getApplicationContext());
        // Refreshes on every return, so likes changed elsewhere show in the grid.
        thumbFragment.updateFavorites(favoriteList);
    }

    public final List<MagazineItem> getFavorites() {
        return favoriteList;
    }

}
