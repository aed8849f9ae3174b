/*
 * Bitmap memory cache whose entries are weighed by their pixel bytes, row bytes times height, so
 * maxSize is a byte budget.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<Object, Bitmap>
{

    final ImageCache cache;

    BitmapLruCache(ImageCache imageCache, int maxSize)
    {
        super(maxSize);
        cache = imageCache;
    }

    protected final int sizeOf(Object key, Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
