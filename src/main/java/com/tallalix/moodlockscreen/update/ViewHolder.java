/*
 * Groups one item's icon, title, subtitle and status views with the activity that owns them.
 */
package com.tallalix.moodlockscreen.update;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView icon;
    final UpdateMainActivity activity;
    TextView status;
    TextView subtitle;
    TextView title;

    ViewHolder(UpdateMainActivity updateMainActivity) {
        activity = updateMainActivity;
    }
}
