/*
 * Screen showing a grid backed by the shared ImageCache, under a custom bar whose option button is
 * hidden. Tapping any grid item only marks the subscription setting as modified in SettingsPrefs.
 * onCreate also sets up a Handler with ImageManageHandlerCallback, one click listener for the
 * bar's title and option, and a network-check dialog. The exiting flag is raised on back press or
 * through markExiting. onDestroy clears the cache and detaches the grid's listener.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;
import com.tallalix.moodlockscreen.widget.ImageCache;

public class ImageManageActivity extends Activity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private TallalixDialog progressDialog;
    private ImageCache subscribeManager = null;
    private Handler handler = null;
    private Button optionButton;

    /**
     * Static setter so helper classes holding only the activity reference can raise the exiting
     * flag.
     */
    static void markExiting(ImageManageActivity activity) {
        activity.exiting = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_subcribe);
        setContentView(R.layout.activity_subcribe);
        subscribeManager = ImageCache.getInstance(this);
        handler = new Handler(new ImageManageHandlerCallback(this, (byte)0));

        gridView = (GridView) findViewById(R.id.subcribe_grid);
        optionButton = (Button) findViewById(R.id.option);
        ImageManageClickListener clickListener;

        TextView actionbarTitle = (TextView) findViewById(R.id.title);
        actionbarTitle.setText(getResources().getString(R.string.settings_subcribe));
        gridView.setOnItemClickListener(this);
        optionButton.setVisibility(View.GONE);

        RelativeLayout actionbarContainer = (RelativeLayout) actionbarTitle.getParent();
        AppUtil.setStatusBarTint(this, actionbarContainer);
        clickListener = new ImageManageClickListener(this, (byte)0);
        actionbarTitle.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);

        TallalixDialog$Builder progressDialogBuilder = new TallalixDialog$Builder(this);
        // Built the same way as the latest-version dialog in SettingsActivity: type 1 with a
        // single positive text.
        progressDialogBuilder.setType(1);
        progressDialogBuilder.setPositiveText(getString(R.string.msg_yes));
        progressDialogBuilder.setContent(getString(R.string.please_check_network));
        progressDialog = progressDialogBuilder.create();
    }

    /**
     * Package-private so classes in this package can read it; it stays false until back is pressed
     * or markExiting runs.
     */
    boolean exiting = false;

    @Override
    public void onBackPressed() {
        exiting = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        subscribeManager.clear();

        if (gridView != null) {
            // Detaching the listener and dropping the grid reference stops the grid from pointing
            // back at this destroyed activity.
            gridView.setOnItemClickListener(null);
            gridView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every tap, at any position, only sets the modified flag; nothing else changes here.
        SettingsPrefs.setModifiedSubscribe(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
