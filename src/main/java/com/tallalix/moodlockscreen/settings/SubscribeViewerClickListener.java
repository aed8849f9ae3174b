/*
 * Routes clicks from the viewer screen. The title finishes the activity, the option button opens
 * the update screen, and the add-favorite button opens AddFavoriteActivity, both with CLEAR_TOP
 * and NEW_TASK. Views with any other id are ignored.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.Intent;
import android.view.View;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.update.UpdateMainActivity;

final class SubscribeViewerClickListener implements View.OnClickListener {
    final SubscribeViewerActivity activity;

    private SubscribeViewerClickListener(SubscribeViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read. It only tells this constructor apart from the private one,
     * and it is the one SubscribeViewerActivity calls.
     */
    SubscribeViewerClickListener(SubscribeViewerActivity activity, byte b) {
        /* Synthetic Access */
        this(activity);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title: {
            activity.finish();
            break;
        }
        case R.id.option: {
            Intent intent = new Intent(activity, UpdateMainActivity.class);
            // With CLEAR_TOP, an instance of the target already in the task has the activities
            // above it finished and is brought forward rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            break;
        }
        case R.id.add_favorite_btn: {
            Intent intent = new Intent(activity, AddFavoriteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            break;
        }
        }
    }

}
