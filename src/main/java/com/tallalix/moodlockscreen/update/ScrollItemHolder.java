/*
 * Keeps one page's four views together with the activity that owns them; the view fields start
 * null and are assigned after construction.
 */
package com.tallalix.moodlockscreen.update;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one magazine page of the update screen: preview, title, picture count and brief.
 */
final class ScrollItemHolder {
    final UpdateMainActivity activity;
    ImageView image;
    TextView title;
    TextView count;
    TextView brief;

    ScrollItemHolder(UpdateMainActivity activity) {
        this.activity = activity;
    }
}
