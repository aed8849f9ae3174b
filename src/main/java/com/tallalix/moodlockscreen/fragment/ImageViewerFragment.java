/*
 * Full-screen pager over one list of pictures, shared by two hosts. Under FavoriteFragmentActivity
 * the button toggles the like flag. Under ClassViewerFragmentActivity the button removes or
 * restores a picture and a checkbox toggles the like flag. onResume detects the host, takes the
 * list and callback from it, builds or refreshes the pager, and hands back to the host when the
 * saved position is out of range. Tapping a page or the previewer slides a lock screen preview in
 * or out, hiding the bars while it shows. Like and remove changes are set on the item and written
 * to its row through the content resolver.
 */
package com.tallalix.moodlockscreen.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.ActivityHelper;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;
import com.tallalix.moodlockscreen.widget.LockScreenPreviewer;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

import java.util.List;

public class ImageViewerFragment extends Fragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // runs when the previewer has slid in
    private final Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            isSlidOut = true;
            titleBar.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            favoriteCheckBox.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible at the start so the slide itself is drawn.
            previewer.setVisibility(View.VISIBLE);
        }
    };
    // runs when the previewer has slid out
    private final Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // Once slid out, the bars return and the buttons are refreshed for the current page,
            // restoring the checkbox that was hidden while sliding in.
            isSlidOut = false;
            previewer.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            updateButtons(currentPosition);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    Button removeButton;
    private CheckBox favoriteCheckBox;
    View titleBar;
    private ImageButton backButton;
    LockScreenPreviewer previewer;
    /**
     * Asks before a picture is removed; built in onCreateView.
     */
    private TallalixDialog confirmDialog;
    private ViewPager pager;
    private ImageViewerFragment$ViewerAdapter viewerAdapter;

    private ViewerCallback listener;

    /**
     * The host's list, indexed by currentPosition; set in onResume.
     */
    List<MagazineItem> favorites;
    /**
     * Index of the page shown. It becomes -1 in onResume when it falls outside the list.
     */
    int currentPosition = 0;
    /**
     * True only while the preview is fully shown; each animation sets it at its end.
     */
    boolean isSlidOut = false;

    /**
     * True under FavoriteFragmentActivity, where the remove button toggles likes instead.
     */
    private boolean isFavoriteMode = false;

    /**
     * The start index goes into the arguments as cur_pos and is read back in onCreate, so it
     * survives fragment recreation.
     */
    public static final ImageViewerFragment newInstance(int currentIndex) {

        ImageViewerFragment fragment = new ImageViewerFragment();

        Bundle args = new Bundle();
        args.putInt("cur_pos", currentIndex);

        fragment.setArguments(args);

        return fragment;
    }

    void updateRemoved(boolean remove) {

        // Acts on the page shown. It writes only when the flag changes, storing 1 or 0 in the
        // removed column of the row with this item's _id. The listener's onDismiss is called even
        // when nothing changed.
        MagazineItem item = favorites.get(currentPosition);
        if (item != null) {
            boolean isRemoved = item.isRemoved();

            if (remove != isRemoved) {

                int removeIndex = remove ? 1 : 0;
                item.setRemoved(removeIndex == 1);

                if (removeIndex == 1) {
                    // statistics for removing a picture
                    StatisticalLightLogger.recordEvent(getActivity(), "00070007");
                }

                ContentValues cv = new ContentValues();
                cv.put("removed", removeIndex);

                String whereClause = "_id = " + item.getItemId();

                this.getActivity().getContentResolver().update(MagazineContract.picInfoUri, cv, whereClause, null);

            }

            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    final void updateButtons(int currentIndex) {

        // In favorite mode the button reads cancel or add favorite by the like flag, and the
        // checkbox is hidden. In class mode a removed item shows add and hides the checkbox;
        // otherwise the button shows remove with the checkbox visible. The checkbox is then set
        // from the like flag.
        MagazineItem item = favorites.get(currentIndex);
        if (item != null) {
            boolean favorite = item.getLiked() == 1;
            if (isFavoriteMode) {
                if (favorite) {
                    removeButton.setText(R.string.cancel_favorite);
                } else {
                    removeButton.setText(R.string.add_favorite);
                }
                favoriteCheckBox.setVisibility(View.GONE);
            } else {
                if (item.isRemoved()) {
                    removeButton.setText(R.string.textview_add);
                    favoriteCheckBox.setVisibility(View.GONE);
                } else {
                    removeButton.setText(R.string.textview_remove);
                    favoriteCheckBox.setVisibility(View.VISIBLE);
                }
                // setChecked fires onCheckedChanged, which writes nothing here because isChecked
                // already equals the stored flag.
                favoriteCheckBox.setChecked(item.getLiked() == 1 ? true : false);
            }
        }
    }

    // toggles the lock screen preview
    void changeMode() {
        if (isSlidOut) {
            hidePreview();
        } else {
            showPreview();
        }
    }

    void showPreview() {
        // Ignored while already shown or for a removed item. Otherwise the previewer gets the
        // current item and slides up from its measured height to 0 over 700 ms.
        if (!isSlidOut) {
            MagazineItem item = favorites.get(currentPosition);
            if (!item.isRemoved()) {
                previewer.clearAnimation();
                previewer.setMagazineItem(item);
                Animation animation = new TranslateAnimation(0.0F, 0.0F, previewer.getMeasuredHeight(), 0.0F);
                animation.setDuration(700L);
                animation.setFillAfter(false);
                animation.setAnimationListener(showAnimListener);
                previewer.startAnimation(animation);
            }
        }
    }

    void hidePreview() {
        // Mirror of showPreview: it slides down by the measured height, only while shown and only
        // for an item that is not removed.
        if (isSlidOut && !favorites.get(currentPosition).isRemoved()) {
            previewer.clearAnimation();
            Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, previewer.getMeasuredHeight());
            animation.setDuration(700L);
            animation.setFillAfter(false);
            animation.setAnimationListener(hideAnimListener);
            previewer.startAnimation(animation);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int checkId = buttonView.getId();
        switch (checkId) {
            // The like checkbox; only a change from the stored flag is logged and written.
            case R.id.add_favorite:

                MagazineItem item = favorites.get(currentPosition);
                if (item != null) {
                    boolean isLiked = item.getLiked() == 1;

                    if (isChecked != isLiked) {
                        int like = isChecked ? 1 : 0;
                        item.setLiked(like);

                        // A new like is logged per category, for categories 2 to 8 only. Unliking
                        // logs nothing.
                        if (like == 1) {
                            // statistics for favorites by category
                            switch (item.getCategory()) {
                                case 2:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070010");
                                    break;
                                case 3:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070011");
                                    break;
                                case 4:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070012");
                                    break;
                                case 5:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070013");
                                    break;
                                case 6:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070014");
                                    break;
                                case 7:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070015");
                                    break;
                                case 8:
                                    StatisticalLightLogger.recordEvent(getActivity(), "00070016");
                                    break;
                            }
                        }

                        ContentValues cv = new ContentValues();
                        // The like flag is stored as 1 or 0 in the mgznislike column of the item's
                        // row.
                        cv.put("mgznislike", like);

                        String whereClause = "_id = " + item.getItemId();

                        getActivity().getContentResolver().update(MagazineContract.picInfoUri, cv, whereClause, null);
                    }
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        int l = v.getId();
        switch (l) {
            case R.id.back_btn:
                if (listener != null) {
                    // Null tells the host there is no item to add. FavoriteFragmentActivity then
                    // reloads its likes and pops this viewer.
                    listener.onUpdateSelected(null);
                }
                break;
            case R.id.removed:
                Log.i(" testuser ", "mCurPosition: " + currentPosition);
                MagazineItem item = favorites.get(currentPosition);
                // Favorite mode flips the like flag and writes it at once, with no confirmation.
                // For example, 1 becomes 0, and any other value becomes 1.
                if (isFavoriteMode) {
                    if (item != null) {
                        int like = item.getLiked() != 1 ? 1 : 0;
                        item.setLiked(like);

                        ContentValues cv = new ContentValues();
                        cv.put("mgznislike", like);

                        String whereClause = "_id = " + item.getItemId();
                        getActivity().getContentResolver().update(MagazineContract.picInfoUri, cv, whereClause, null);
                    }
                    updateButtons(currentPosition);
                } else if (item.getLiked() == 1) {
                    AppUtil.showToast(getActivity(), getActivity().getString(R.string.textview_remind_remove),
                            Toast.LENGTH_LONG);
                } else if (item.isRemoved()) {
                    // Here true != isRemoved is false, so the removed picture is restored without
                    // asking.
                    updateRemoved(true != item.isRemoved());
                    updateButtons(currentPosition);
                } else {
                    // Removal needs confirmation; the dialog's buttons go to the
                    // ViewerActionListener built in onCreateView.
                    confirmDialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentPosition = getArguments().getInt("cur_pos");
        }
        // Full screen lasts for this fragment's life; onDestroy turns it off.
        ActivityHelper.setFullScreen(this.getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.picture_viewer, container, false);
        pager = (ViewPager) root.findViewById(R.id.picture_pager);
        removeButton = (Button) root.findViewById(R.id.removed);
        favoriteCheckBox = (CheckBox) root.findViewById(R.id.add_favorite);
        titleBar = root.findViewById(R.id.title_bar);
        backButton = (ImageButton) root.findViewById(R.id.back_btn);
        previewer = (LockScreenPreviewer) root.findViewById(R.id.preview);
        pager.setOnPageChangeListener(this);
        removeButton.setOnClickListener(this);
        favoriteCheckBox.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        previewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });

        TallalixDialog$Builder builder = new TallalixDialog$Builder(this.getActivity());
        builder.setContent(this.getString(R.string.remove_lock_msg));
        builder.setType(1);
        builder.setButtonListener(new ViewerActionListener(this, (byte) 0));
        builder.setPositiveText(this.getString(R.string.msg_yes));
        builder.setNegativeText(this.getString(R.string.msg_no));
        confirmDialog = builder.create();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.setFullScreen(this.getActivity(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so the next onResume builds a new adapter and attaches it to the
        // new pager.
        viewerAdapter = null;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the position, buttons and previewer on the page just shown, so the preview and the
        // actions work on it.
        currentPosition = position;
        updateButtons(position);
        this.previewer.setMagazineItem(favorites.get(this.currentPosition));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host decides the mode, the callback and the list; any other host is rejected.
        if (getActivity() instanceof ClassViewerFragmentActivity) {
            isFavoriteMode = false;
            listener = (ClassViewerFragmentActivity) getActivity();
            favorites = ((ClassViewerFragmentActivity) getActivity()).getItems();
        } else if (getActivity() instanceof FavoriteFragmentActivity) {
            isFavoriteMode = true;
            listener = (FavoriteFragmentActivity) getActivity();
            favorites = ((FavoriteFragmentActivity) getActivity()).getFavorites();
        } else {
            throw new RuntimeException("Parent activity of ImageViewerFragment error!");
        }

        // For example, a three-item list with cur_pos 3 gives 3 > 2, so the position becomes -1.
        if (favorites == null
                || favorites.isEmpty() || currentPosition > favorites.size() - 1
                || currentPosition < 0) {
            currentPosition = -1;
        }
        if (viewerAdapter == null) {
            viewerAdapter = new ImageViewerFragment$ViewerAdapter(this, getActivity(), favorites);
            pager.setAdapter(viewerAdapter);
            pager.setCurrentItem(currentPosition);

        } else {
            // A reused adapter gets the host's current list; its notifyDataSetChanged rebuilds the
            // pages it holds.
            viewerAdapter.updatePictures(favorites);
            pager.setCurrentItem(currentPosition);
        }

        // With a valid position the buttons follow the pager's item. Otherwise the host gets
        // onUpdateSelected(null), which in FavoriteFragmentActivity reloads the grid and pops this
        // viewer.
        if (currentPosition >= 0) {
            updateButtons(pager.getCurrentItem());
        } else if (listener != null) {
            listener.onUpdateSelected(null);
        }
    }
}
