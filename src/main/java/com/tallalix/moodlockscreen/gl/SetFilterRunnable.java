/*
 * Swaps the renderer's filter on the GL thread: the old one is destroyed, then the new one is
 * built, made current and sized.
 */
package com.tallalix.moodlockscreen.gl;

import android.opengl.GLES20;

final class SetFilterRunnable implements Runnable {
    private final GPUImageFilter newFilter;
    final GPUImageRenderer renderer;

    SetFilterRunnable(GPUImageRenderer renderer, GPUImageFilter filter) {
        this.renderer = renderer;
        this.newFilter = filter;
    }

    @Override
    public final void run() {
        GPUImageFilter old = this.renderer.filter;
        this.renderer.filter = this.newFilter;
        if (old != null) {
            old.destroy();
        }
        this.renderer.filter.init(this.renderer.context);
        GLES20.glUseProgram(this.renderer.filter.getProgram());
        // Needed because sizing otherwise happens only in onSurfaceChanged, which does not run
        // again until the surface changes.
        this.renderer.filter.setOutputSize(this.renderer.outputWidth, this.renderer.outputHeight);
    }
}
