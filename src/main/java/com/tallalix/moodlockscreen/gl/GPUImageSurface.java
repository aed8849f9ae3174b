/*
 * A GLSurfaceView whose measuring defers to its owning image view: while that view has a listener,
 * the surface measures to exactly the listener's width and height, ignoring the parent's
 * constraints; otherwise it measures normally.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

final class GPUImageSurface extends GLSurfaceView {
	final GPUImageView imageView;

    public GPUImageSurface(GPUImageView imagesView, Context context) {
		super(context, null);
		this.imageView = imagesView;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(this.imageView.listener != null){
			super.onMeasure(MeasureSpec.makeMeasureSpec(this.imageView.listener.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.imageView.listener.height, MeasureSpec.EXACTLY));
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
