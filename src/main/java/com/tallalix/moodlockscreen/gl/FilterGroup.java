/*
 * Runs a chain of filters as one filter, rendering each stage into an offscreen texture that feeds
 * the next. addFilter flattens nested groups into mergedFilters. setOutputSize then allocates a
 * framebuffer and texture for every merged stage but the last. onDraw walks the chain, and the
 * last stage draws without binding an offscreen target. Filters must be added before
 * setOutputSize, because the number of render targets is fixed from mergedFilters at that point.
 */
package com.tallalix.moodlockscreen.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends GPUImageFilter {
    /**
     * Direct children as added, nested groups included; these receive init, setOutputSize and
     * destroy.
     */
    protected List<GPUImageFilter> filters;
    private int[] framebuffers;
    /**
     * Leaf filters in draw order with nested groups expanded; null until the first addFilter.
     */
    protected List<GPUImageFilter> mergedFilters;
    /**
     * Full-screen quad and coordinates used for every stage after the first; the first stage uses
     * the caller's buffers.
     */
    private final FloatBuffer outputTextureBuffer;
    private final FloatBuffer textureBuffer;
    private int[] textures;
    private final FloatBuffer vertexBuffer;

    @Override
    public void initProgram(Context context) {
        super.initProgram(context);
        // Only direct children are initialised here; a nested group handles its own children when
        // it is initialised.
        for (GPUImageFilter filter : this.filters) {
            filter.init(context);
        }
    }

    private void releaseFramebuffers() {
        if (this.textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }
    }

    public FilterGroup() {
        this((byte) 0);
    }

    public FilterGroup(byte b) {
        this.filters = null;
        if (this.filters == null) {
            this.filters = new ArrayList();
        } else {
            mergeFilters();
        }
        // GLES20 reads vertex data from direct buffers in native byte order; position(0) rewinds
        // after put so reads start at the first float.
        this.vertexBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(GPUImageRenderer.CUBE)).position(0);
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtils.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.textureBuffer.put(TextureRotationUtils.TEXTURE_COORDS)).position(0);
        // Coordinates for the NORMAL rotation, used only by the last stage when the stage count is
        // even.
        float[] textureCords = TextureRotationUtils.getRotation(GPUImageRotation.NORMAL);
        this.outputTextureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.outputTextureBuffer.put(textureCords)).position(0);
    }

    /**
     * Rebuilds mergedFilters depth-first: each nested group flattens itself first and its leaves
     * are appended in place, so A, [B, C], D becomes A, B, C, D; a nested group with no leaves
     * adds nothing.
     */
    private void mergeFilters() {
        if (this.filters != null) {
            if (this.mergedFilters == null) {
                this.mergedFilters = new ArrayList();
            } else {
                this.mergedFilters.clear();
            }
            for (GPUImageFilter filter : this.filters) {
                if (filter instanceof FilterGroup) {
                    ((FilterGroup) filter).mergeFilters();
                    List<GPUImageFilter> childFilters = ((FilterGroup) filter).mergedFilters;
                    if (childFilters != null && !childFilters.isEmpty()) {
                        this.mergedFilters.addAll(childFilters);
                    }
                } else {
                    this.mergedFilters.add(filter);
                }
            }
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // Targets from an earlier size are freed before new ones are made at the new size.
        if (this.framebuffers != null) {
            releaseFramebuffers();
        }
        int count = this.filters.size();
        for (int index = 0; index < count; index++) {
            this.filters.get(index).setOutputSize(width, height);
        }
        if (this.mergedFilters != null && this.mergedFilters.size() > 0) {
            int size = this.mergedFilters.size();
            // One target per stage except the last: 2 merged filters need 1 framebuffer, and a
            // single filter needs none.
            this.framebuffers = new int[(size - 1)];
            this.textures = new int[(size - 1)];
            for (int index = 0; index < size - 1; index++) {
                GLES20.glGenFramebuffers(1, this.framebuffers, index);
                GLES20.glGenTextures(1, this.textures, index);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[index]);
                // Allocates width×height RGBA storage with no pixel data for the stage to render
                // into.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[index]);
                // With the texture as colour attachment 0, drawing into this framebuffer writes
                // the texture that the next stage reads.
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[index], 0);
                // Unbinding leaves the default framebuffer and no texture bound for later drawing.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    @Override
    @SuppressLint({"WrongCall"})
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureCoords) {
        // Queued tasks run before the guard, even on a frame that draws nothing.
        runPendingOnDrawTasks();
        // Draws nothing until the filter is initialised and setOutputSize has built the render
        // targets.
        if (isInitialized() && this.framebuffers != null && this.textures != null && this.mergedFilters != null) {
            int size = this.mergedFilters.size();
            int previousTexture = textureId;
            for (int i2 = 0; i2 < size; i2++) {
                GPUImageFilter filter = this.mergedFilters.get(i2);
                boolean isNotLast = i2 < size - 1;
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i2]);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                }
                // Trace with two stages: stage 0 draws the source texture with the caller's
                // buffers into framebuffers[0]; stage 1 then draws textures[0] to the default
                // framebuffer, using outputTextureBuffer because the count 2 is even.
                if (i2 == 0) {
                    filter.onDraw(previousTexture, cubeBuffer, textureCoords);
                } else if (i2 == size - 1) {
                    filter.onDraw(previousTexture, this.vertexBuffer, size % 2 == 0 ? this.outputTextureBuffer : this.textureBuffer);
                } else {
                    filter.onDraw(previousTexture, this.vertexBuffer, this.textureBuffer);
                }
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The texture just rendered becomes the input of the next stage.
                    previousTexture = this.textures[i2];
                }
            }
        }
    }

    /**
     * Null is ignored; each added filter triggers a full re-flatten.
     */
    public final void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            this.filters.add(filter);
            mergeFilters();
        }
    }

    @Override
    public final void onDestroy() {
        // GL targets are freed first, then the children, then the base filter.
        releaseFramebuffers();
        for (GPUImageFilter filter : this.filters) {
            filter.destroy();
        }
        super.onDestroy();
    }
}
