package com.tallalix.moodlockscreen.settings;

import android.widget.ImageView;

/**
 * View holder for a thumbnail grid item.
 */
public final class ThumbHolder {
    final ThumbAdapter adapter;

    /**
     * Thumbnail view, found once at inflation and reused whenever the cell recycles.
     */
    public ImageView thumbView;

    public ThumbHolder(ThumbAdapter adapter) {
        this.adapter = adapter;
    }
}
