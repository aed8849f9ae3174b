/*
 * Swipe direction; LockScreenBlurFilter uses the right pivot only for Left.
 */
package com.tallalix.moodlockscreen.gl;

public enum SlideDirection {
    None,
    Left,
    Right
}
