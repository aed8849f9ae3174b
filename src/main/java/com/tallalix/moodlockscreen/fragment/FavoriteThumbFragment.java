/*
 * Shows the liked pictures as a three-column grid of thumbnails sized to the screen's aspect
 * ratio, and lets the user add a favorite by picking and cropping a gallery image. The grid's list
 * starts from the host's getFavorites, is replaced through updateFavorites, and is reloaded from
 * MagazineQuery on resume. A tapped cell is forwarded to the host's onItemSelected, which opens
 * the viewer. The crop's target file is kept in a static path so the host activity's
 * onActivityResult can check that it was written.
 */
package com.tallalix.moodlockscreen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.settings.FavoriteThumbAdapter;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ValidFragment")
public class FavoriteThumbFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host cast in onCreate; grid item clicks are forwarded to it.
     */
    private FavoriteFragmentActivity activity;
    private TextView titleView;
    private int screenWidth;
    private int screenHeight;
    private int itemWidth;
    private int itemHeight;

    private FavoriteThumbAdapter adapter;
    private GridView gridView;
    private String imageDir;
    private Button addButton;
    private long lastClickTime;
    private List<MagazineItem> favorites;

    /**
     * Static, so the host reads it without this instance. It is written on each accepted
     * add-button tap before the picker starts.
     */
    private static String currentImagePath;

    public static String getCurrentImagePath() {
        return currentImagePath;
    }

    /**
     * Needs the adapter built in onCreateView; the given list replaces the grid contents.
     */
    public final void updateFavorites(List<MagazineItem> favorites) {
        this.favorites = favorites;
        adapter.setItems(this.favorites);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_favorite:
                long currentClickTime = System.currentTimeMillis();
                // Taps within one second of the last accepted tap are ignored, so the picker is
                // not launched twice. For example, with a last tap at 5000 ms and a new one at
                // 5600 ms, the difference of 600 is under 1000, so it is skipped. The abs also
                // covers a clock set back.
                if (Math.abs(currentClickTime - lastClickTime) < 1000) {
                    break;
                }
                lastClickTime = currentClickTime;

                // A millisecond timestamp gives each pick its own file in the favorites folder.
                String imageName = "favorite_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                currentImagePath = imageDir + File.separator + imageName;

                File tempFile = new File(currentImagePath);

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // These extras ask for a crop with the screen's aspect and pixel size, written as
                // a JPEG to tempFile rather than returned in the intent.
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", screenWidth);
                intent.putExtra("aspectY", screenHeight);
                intent.putExtra("outputX", screenWidth);
                intent.putExtra("outputY", screenHeight);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                // Request code 100; the host activity's onActivityResult opens the edit screen on
                // success.
                startActivityForResult(intent, 100);
                break;
            case R.id.title:
                // Tapping the title closes the whole favorites screen.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at once under any other host, since the list and item clicks go through
        // FavoriteFragmentActivity.
        if (!(getActivity() instanceof FavoriteFragmentActivity)) {
            throw new RuntimeException("Parent activity of FavoriteThumbFragment must be FavoriteFragmentActivity!");
        }

        activity = (FavoriteFragmentActivity) getActivity();
        favorites = activity.getFavorites();
        imageDir = AppUtil.getMoodLockPath(getActivity().getApplicationContext(), "MyFavourity/");

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int space = (int) getResources().getDimension(R.dimen.grid_horizontal_spacing);
        // Three columns with four spacings, the two edges and two gaps, and each cell's height
        // keeps the screen ratio. For example, 1080×1920 with a 10 px spacing gives (1080 − 40) /
        // 3 = 346 wide and 346 × 1920 / 1080 = 615 high, with integer division truncating.
        itemWidth = (screenWidth - space * 4) / 3;
        itemHeight = itemWidth * screenHeight / screenWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.favorite_thumb_viewer, container, false);
        titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(R.string.textview_like);
        titleView.setOnClickListener(this);
        TextView empty = (TextView) layout.findViewById(R.id.error_hint);
        gridView = (GridView) layout.findViewById(R.id.thumb_grid);
        gridView.setNumColumns(3);
        // The hint replaces the grid while the adapter has no items.
        gridView.setEmptyView(empty);
        gridView.setOnItemClickListener(this);
        adapter = new FavoriteThumbAdapter(getActivity(), favorites, itemWidth, itemHeight);
        gridView.setAdapter(adapter);
        addButton = (Button) layout.findViewById(R.id.add_favorite);
        addButton.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity != null) {
            // Position indexes the list shown by the adapter; the host uses it to open the viewer
            // at that picture.
            activity.onItemSelected(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads likes on each resume so the grid reflects changes made in the viewer.
        favorites = MagazineQuery.getLikedPicInfos(getActivity());
        updateFavorites(favorites);
    }
}
