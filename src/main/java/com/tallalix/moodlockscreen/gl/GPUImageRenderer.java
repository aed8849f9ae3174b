/*
 * Draws one texture through a replaceable filter on a GLSurfaceView's GL thread. Other threads
 * reach GL only through deleteImage, setImage and setFilter. These queue runnables in runOnDraw,
 * and onDrawFrame drains the queue before drawing, so texture and program changes run with the
 * context current and in submission order. onSurfaceChanged records the surface size, passes it to
 * the filter and notifies lock, so a BitmapLoadTask waiting for a size can continue.
 */
package com.tallalix.moodlockscreen.gl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(11)
public final class GPUImageRenderer implements GLSurfaceView.Renderer {
    /**
     * Clip-space corners as x,y pairs: bottom-left, bottom-right, top-left, top-right.
     */
    static final float CUBE[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    Context context;
    GPUImageFilter filter;
    final FloatBuffer glCubeBuffer;
    final FloatBuffer glTextureBuffer;
    int imageHeight;
    int imageWidth;
    /**
     * Monitor that onSurfaceChanged notifies once the output size is known.
     */
    public final Object lock = new Object();
    /**
     * Defaults used until the first onSurfaceChanged reports the real size.
     */
    int outputHeight = 1280;
    int outputWidth = 720;
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private SurfaceTexture surfaceTexture = null;
    /**
     * -1 means no texture; DeleteTextureRunnable resets it and LoadTextureRunnable sets it.
     */
    int textureId = -1;

    public GPUImageRenderer(Context context, GPUImageFilter filter) {
        this.context = context;
        this.filter = filter;
        this.runOnDraw = new LinkedList();
        this.runOnDrawEnd = new LinkedList();
        this.glCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.glCubeBuffer.put(CUBE)).position(0);
        this.glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtils.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.glTextureBuffer.put(TextureRotationUtils.TEXTURE_COORDS)).position(0);
    }

    private void enqueue(Runnable runnable) {
        synchronized (this.runOnDraw) {
            this.runOnDraw.add(runnable);
        }
    }

    /**
     * Holds the queue's lock while running every task, so an enqueue from another thread waits
     * until the queue is empty.
     */
    private static void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Filter programs are built here, where the GL context now exists.
        this.filter.init(this.context);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The program is made current before setOutputSize, which may issue GL calls for it.
        GLES20.glUseProgram(this.filter.getProgram());
        this.filter.setOutputSize(width, height);
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void deleteImage() {
        // Queued ahead of a later setImage, this makes the load create a fresh texture at the new
        // bitmap's size.
        enqueue(new DeleteTextureRunnable(this));
    }

    public final void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap is dropped without queuing anything.
            enqueue(new LoadTextureRunnable(this, bitmap));
        }
    }

    public final void setFilter(GPUImageFilter filter) {
        enqueue(new SetFilterRunnable(this, filter));
    }

    protected final int getOutputWidth() {
        return this.outputWidth;
    }

    protected final int getOutputHeight() {
        return this.outputHeight;
    }

    @Override
    @SuppressLint({"WrongCall"})
    public final void onDrawFrame(GL10 gl) {
        System.currentTimeMillis();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued work runs first so a newly loaded texture or filter is used in this same frame.
        runAll(this.runOnDraw);
        this.filter.onDraw(this.textureId, this.glCubeBuffer, this.glTextureBuffer);
        runAll(this.runOnDrawEnd);
    }
}
