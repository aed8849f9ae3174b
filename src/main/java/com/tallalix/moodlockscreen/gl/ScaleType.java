/*
 * How BitmapLoadTask fits images: CENTER_CROP fills then crops, CENTER_INSIDE fits whole.
 */
package com.tallalix.moodlockscreen.gl;

public enum ScaleType {
    CENTER_INSIDE,
    CENTER_CROP
}
