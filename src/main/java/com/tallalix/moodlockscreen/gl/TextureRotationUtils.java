/*
 * Holds texture coordinate tables for a four-vertex quad, eight floats as a u,v pair per vertex,
 * for the renderer to read.
 */
package com.tallalix.moodlockscreen.gl;

/**
 * Texture coordinates for the renderer's quad {-1,-1, 1,-1, -1,1, 1,1}: TEXTURE_COORDS puts bitmap
 * row 0 at the top; getRotation gives the coordinates for a pass drawn into a framebuffer, which
 * are flipped vertically.
 */
public final class TextureRotationUtils {
    public static final float[] TEXTURE_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private static final float[] TEXTURE_FLIPPED = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private TextureRotationUtils() {
    }

    public static float[] getRotation(GPUImageRotation rotation) {
        // A clone, so a caller may change the returned array without changing the shared table.
        return TEXTURE_FLIPPED.clone();
    }
}
