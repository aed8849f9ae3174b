/*
 * Holds a width and height as package-private fields, with no accessors.
 */
package com.tallalix.moodlockscreen.gl;

public final class GPUImageSize {
	int width;
	int height;
}
