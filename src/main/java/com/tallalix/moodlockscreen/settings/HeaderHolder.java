/*
 * Caches a sticky-grid header's text view, along with a reference to the ThumbAdapter that created
 * it.
 */
package com.tallalix.moodlockscreen.settings;

import android.widget.TextView;

/**
 * The header holder.
 */
public final class HeaderHolder {
    final ThumbAdapter adapter;

    public TextView headerText;

    public HeaderHolder(ThumbAdapter adapter) {
        this.adapter = adapter;
    }
}
