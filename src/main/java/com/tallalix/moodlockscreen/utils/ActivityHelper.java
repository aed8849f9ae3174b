/*
 * Helpers for an Activity's window and for launching intents: one toggles the fullscreen and
 * no-limits flags together, the other starts an intent in a new task and reports failure as false.
 */
package com.tallalix.moodlockscreen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

public class ActivityHelper {

    private static final String logTag = ActivityHelper.class.getSimpleName();

    public static void setFullScreen(Activity activity, boolean flag) {
        // A null activity makes the call a no-op.
        if (null != activity) {
            if (flag) {
                WindowManager.LayoutParams param = activity.getWindow().getAttributes();
                param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(param);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams param = activity.getWindow().getAttributes();
                // The inverted mask clears only the fullscreen bit and keeps all other flags; the
                // attributes must be written back with setAttributes to take effect.
                param.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(param);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent, Object tag) {
        Log.d(ActivityHelper.logTag, "startActivity intent = " + intent + ", tag = " + tag);

        // NEW_TASK lets a non-Activity context start an activity; the flag is added to the
        // caller's intent object itself, so it stays set after the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (SecurityException e) {
            Log.e(ActivityHelper.logTag,
                    "Launcher does not have the permission to launch "
                            + intent
                            + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                            + "or use the exported attribute for this activity. " + "tag=" + tag + " intent=" + intent, e);
        } catch (ActivityNotFoundException e) {
            Log.e(ActivityHelper.logTag, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        // Reached only after a SecurityException or ActivityNotFoundException; other exceptions
        // propagate to the caller.
        return false;
    }

}
