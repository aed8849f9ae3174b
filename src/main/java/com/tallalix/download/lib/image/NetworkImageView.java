/*
 * An ImageView holding an errorImageId. showDefaultImage() clears the view with a null drawable
 * and does not use that id.
 */
package com.tallalix.download.lib.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that ImageViewListener fills: the error image (0 for none) when a load fails, and
 * no image until one arrives.
 */
public class NetworkImageView extends ImageView {
    int errorImageId;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showDefaultImage() {
        setImageDrawable(null);
    }
}
