/*
 * Two-filter chain built from two shader pairs: the first pair renders into FilterGroup's single
 * intermediate framebuffer, and the second draws that result out.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;

public class TwoPassFilterGroup extends FilterGroup {
    public TwoPassFilterGroup(Context context, String firstVertexShader, String firstFragmentShader, String secondVertexShader, String secondFragmentShader) {
        super((byte) 0);
        addFilter(new GPUImageFilter(context, firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(context, secondVertexShader, secondFragmentShader));
    }
}
