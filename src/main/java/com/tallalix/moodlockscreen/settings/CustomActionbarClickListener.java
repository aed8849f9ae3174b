package com.tallalix.moodlockscreen.settings;

import android.view.View;

import com.tallalix.moodlockscreen.R;

/**
 * The title runs the activity's title hook and then closes the activity; the option button only
 * runs its hook.
 */
final class CustomActionbarClickListener implements View.OnClickListener {
    final CustomActionbarActivity activity;

    private CustomActionbarClickListener(CustomActionbarActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored.
     */
    CustomActionbarClickListener(CustomActionbarActivity activity, byte b) {
        /* Synthetic Access */
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.title: {
                activity.onTitleClick();
                activity.finish();
                break;
            }
            case R.id.option: {
                activity.onOptionClick();
                break;
            }
        }
    }

}
