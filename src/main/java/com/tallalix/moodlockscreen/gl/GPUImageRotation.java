/*
 * Names the four image orientations, in quarter turns from unrotated to 270 degrees.
 */
package com.tallalix.moodlockscreen.gl;

public enum GPUImageRotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270,
}
