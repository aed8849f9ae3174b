/*
 * Holds one Bitmap, stored as given and never replaced, for ImageListener.onResponse.
 */
package com.tallalix.download.lib.loader;

import android.graphics.Bitmap;

/**
 * The bitmap an image load delivers.
 */
public class ImageResponse {
    private final Bitmap bitmap;

    public ImageResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
