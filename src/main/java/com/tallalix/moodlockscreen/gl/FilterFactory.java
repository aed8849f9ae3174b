/*
 * Builds a new filter for a FilterType; only GAUSSIAN_BLUR is handled, and NONE or
 * IMMERSIVE_TRANSPARENT throw IllegalStateException.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;

public final class FilterFactory {
    public static GPUImageFilter createFilter(Context context, FilterType filterType) {
        switch (filterType) {
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter(context);
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }
}
