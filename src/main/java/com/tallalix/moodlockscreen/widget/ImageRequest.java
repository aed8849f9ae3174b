/*
 * Holds one image load: the target view, the cache key, the bitmap source, an optional callback,
 * the target size, and a flag BitmapLoadTask sets when loading was slow.
 */
package com.tallalix.moodlockscreen.widget;

import android.widget.ImageView;

final class ImageRequest
{

    ImageView view;
    String key;
    BitmapSource<?> source;
    Runnable callback;
    /**
     * Zero in either dimension means the image is cached and shown unresized.
     */
    int targetWidth;
    int targetHeight;
    boolean loadedSlowly;

    private ImageRequest(ImageView view, String key, BitmapSource<?> source)
    {
        this.view = view;
        this.key = key;
        this.source = source;
        callback = null;
        targetWidth = 0;
        targetHeight = 0;
        this.loadedSlowly = false;
    }

    public ImageRequest(ImageView view, String key, BitmapSource<?> source, byte ignored)
    {
        this(view, key, source);
        targetWidth = 0;
        targetHeight = 0;
    }
}
