/*
 * Holds the thumbnail ImageView of one favorites grid cell, with a reference to its adapter.
 */
package com.tallalix.moodlockscreen.settings;

import android.widget.ImageView;

final class FavoriteThumbHolder {
    final FavoriteThumbAdapter adapter;

    ImageView thumbView;

    FavoriteThumbHolder(FavoriteThumbAdapter adapter) {
        this.adapter = adapter;
    }
}
