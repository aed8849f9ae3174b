/*
 * Base for bitmap producers: it holds a cache key and one or more source locations, which
 * subclasses read in loadBitmap.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.Bitmap;

public abstract class BitmapSource<T>
{

    private String key;
    protected T[] urls;

    public BitmapSource(String key, T... urls) {
        this.key = key;
        this.urls = urls;
    }

    public abstract Bitmap loadBitmap();

    public final String getKey() {
        return this.key;
    }
}
