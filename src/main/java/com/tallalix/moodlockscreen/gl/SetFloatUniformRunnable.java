/*
 * Sets one float uniform when run on the GL thread.
 */
package com.tallalix.moodlockscreen.gl;

import android.opengl.GLES20;

final class SetFloatUniformRunnable implements Runnable {
    private final int location;
    private final float value;
    final GPUImageFilter filter;

    SetFloatUniformRunnable(GPUImageFilter filter, int location, float value) {
        this.filter = filter;
        this.location = location;
        this.value = value;
    }

    @Override
    public final void run() {
        // glUniform1f writes to whichever program is current when this runs, so the target program
        // must already be in use.
        GLES20.glUniform1f(this.location, this.value);
    }
}
