/*
 * Handler callback for the image management screen that acts on no message code.
 */
package com.tallalix.moodlockscreen.settings;

import android.os.Handler;
import android.os.Message;

final class ImageManageHandlerCallback implements Handler.Callback {
    final ImageManageActivity activity;

    private ImageManageHandlerCallback(ImageManageActivity activity) {
        this.activity = activity;
    }

    ImageManageHandlerCallback(ImageManageActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }

        // Returning false lets the Handler go on to its own handleMessage for every message.
        return false;
    }
}
