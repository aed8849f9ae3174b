/*
 * Builds a LockScreenBlurFilter with the blur vertex and fragment shader names given for both
 * shader pairs.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;

public class GPUImageGaussianBlurFilter extends LockScreenBlurFilter{
    public GPUImageGaussianBlurFilter(Context context) {
        super(context, "vertex_blur.sh","frag_blur.sh","vertex_blur.sh","frag_blur.sh");
    }
}
