/*
 * Filter kinds for FilterFactory, which builds only GAUSSIAN_BLUR.
 */
package com.tallalix.moodlockscreen.gl;

public enum FilterType {
    NONE,
    GAUSSIAN_BLUR,
    IMMERSIVE_TRANSPARENT
}
