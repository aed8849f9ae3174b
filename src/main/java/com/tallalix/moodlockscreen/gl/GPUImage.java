/*
 * Holds one image and one filter and feeds both to a GPUImageRenderer that draws them into a
 * GLSurfaceView. The constructor refuses devices below OpenGL ES 2.0 and builds the renderer with
 * a default filter; setGLSurfaceView then wires that renderer into the view in on-demand render
 * mode. Images arrive either directly through setImage or from load tasks, and file loads are
 * handed to a one-thread executor so they run one at a time. Each change to the image or filter
 * asks for a new frame, but only once a view is attached.
 */
package com.tallalix.moodlockscreen.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPUImage {
    ScaleType scaleType = ScaleType.CENTER_CROP;

    final Context context;

    private GPUImageFilter filter;

    Bitmap bitmap;

    final GPUImageRenderer renderer;

    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private GLSurfaceView glView;

    public GPUImage(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 is version 2.0.
        if (activityManager.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        this.context = context;
        filter = new GPUImageFilter();
        renderer = new GPUImageRenderer(context, filter);
    }

    // Output width: the renderer's frame, else the bitmap, else the display.
    static int getOutputWidth(GPUImage image) {
        return image.renderer != null && image.renderer.getOutputWidth() != 0 ? image.renderer.getOutputWidth()
                : image.bitmap != null ? image.bitmap.getWidth()
                : ((WindowManager) image.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    // Output height: the renderer's frame, else the bitmap, else the display.
    static int getOutputHeight(GPUImage image) {
        return image.renderer != null && image.renderer.getOutputHeight() != 0 ? image.renderer.getOutputHeight()
                : image.bitmap != null ? image.bitmap.getHeight()
                : ((WindowManager) image.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Before setGLSurfaceView runs there is no view, so image and filter changes are only stored
     * in the renderer until then.
     */
    private void requestRenderIfAttached() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void loadImage(final Resources resources) {
        new ResourceLoadTask(this, this, resources).execute();
    }

    public final void setImage(final Bitmap bitmap) {
        this.bitmap = bitmap;
        renderer.setImage(bitmap);

        requestRenderIfAttached();
    }

    public final void setGLSurfaceView(final GLSurfaceView view) {
        this.glView = view;
        this.glView.setEGLContextClientVersion(2);
        // Asks for 8 bits per colour and alpha channel and a 16-bit depth buffer with no stencil.
        this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.glView.setRenderer(renderer);
        // Frames are drawn only when requestRender is called, which is why every setter below
        // requests one.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.glView.requestRender();
    }

    public final void setFilter(final GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(this.filter);
        requestRenderIfAttached();
    }

    public final void loadImage(File file)  {
        new FileLoadTask(this, this, file).executeOnExecutor(executor);
    }

    /**
     * Stops the file loader thread; a later file load would then be rejected by the shut-down
     * executor.
     */
    public final void destroy() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public final void deleteImage() {
        renderer.deleteImage();
        bitmap = null;
        requestRenderIfAttached();
    }
}
