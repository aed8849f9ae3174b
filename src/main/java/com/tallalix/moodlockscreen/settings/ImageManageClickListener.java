/*
 * Handles clicks in the image management screen. A click on the title view runs
 * ImageManageActivity.markExiting on the activity and then finishes it; clicks on other views are
 * ignored.
 */
package com.tallalix.moodlockscreen.settings;

import android.view.View;

import com.tallalix.moodlockscreen.R;

final class ImageManageClickListener implements View.OnClickListener {
    final ImageManageActivity activity;

    private ImageManageClickListener(ImageManageActivity activity) {
        this.activity = activity;
    }

    /**
     * Package-visible entry point; the byte argument is never read.
     */
    ImageManageClickListener(ImageManageActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                ImageManageActivity.markExiting(activity);
                activity.finish();
                break;

            default:
                break;
        }
    }
}
