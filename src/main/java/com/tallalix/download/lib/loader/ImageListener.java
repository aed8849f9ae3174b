/*
 * Two outcomes of one load: onError, or onResponse with the bitmap.
 */
package com.tallalix.download.lib.loader;

/**
 * Receives the outcome of one image load.
 */
public interface ImageListener {
    public void onError();

    public void onResponse(ImageResponse response, boolean isImmediate);
}
