/*
 * Uploads a bitmap into the renderer's texture on the GL thread. With textureId -1 it creates a
 * new linear, edge-clamped texture sized to the bitmap. Otherwise it overwrites the existing
 * texture in place with texSubImage2D, which needs the bitmap to fit inside that texture, so a
 * bitmap of a new size needs a DeleteTextureRunnable first. It then records the image size and
 * refills the renderer's vertex and texture-coordinate buffers.
 */
package com.tallalix.moodlockscreen.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

final class LoadTextureRunnable implements Runnable {
    private final Bitmap bitmap;
    final GPUImageRenderer renderer;
    /**
     * Always false, so the bitmap stays with its caller and is never recycled here.
     */
    private final boolean recycle = false;

    LoadTextureRunnable(GPUImageRenderer renderer, Bitmap bitmap) {
        this.renderer = renderer;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int i;
        Bitmap bitmap = this.bitmap;
        int usedTexId = this.renderer.textureId;
        boolean shouldRecycle = this.recycle;
        int[] textures = new int[1];
        if (usedTexId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            i = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            i = usedTexId;
        }
        if (shouldRecycle) {
            bitmap.recycle();
        }
        this.renderer.textureId = i;
        this.renderer.imageWidth = this.bitmap.getWidth();
        this.renderer.imageHeight = this.bitmap.getHeight();
        ((Buffer) this.renderer.glCubeBuffer).clear();
        ((Buffer) this.renderer.glCubeBuffer.put(GPUImageRenderer.CUBE)).position(0);
        ((Buffer) this.renderer.glTextureBuffer).clear();
        ((Buffer) this.renderer.glTextureBuffer.put(TextureRotationUtils.TEXTURE_COORDS)).position(0);
    }
}
