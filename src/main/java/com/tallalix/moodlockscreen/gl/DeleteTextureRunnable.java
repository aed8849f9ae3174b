/*
 * Frees the renderer's texture on the GL thread.
 */
package com.tallalix.moodlockscreen.gl;

import android.opengl.GLES20;

final class DeleteTextureRunnable implements Runnable {
    final GPUImageRenderer renderer;

    DeleteTextureRunnable(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        GLES20.glDeleteTextures(1, new int[]{this.renderer.textureId}, 0);
        // -1 makes the next LoadTextureRunnable generate a new texture.
        this.renderer.textureId = -1;
    }
}
