/*
 * Applies image load results to a NetworkImageView: errors show its error resource if one is set,
 * and responses show the bitmap or else the default image.
 */
package com.tallalix.download.lib.image;

import com.tallalix.download.lib.loader.ImageListener;
import com.tallalix.download.lib.loader.ImageResponse;

final class ImageViewListener implements ImageListener {
	final NetworkImageView imageView;
	private final boolean animate = true;

    ImageViewListener(NetworkImageView imageView) {
    	this.imageView = imageView;
    }

    @Override
    public final void onError() {
    	if (this.imageView.errorImageId != 0) {
    		this.imageView.setImageResource(this.imageView.errorImageId);
    	}
    }

    @Override
    public final void onResponse(ImageResponse response, boolean isImmediate) {
    	// animate is always true, so an immediate response is re-posted on the view and comes back
    	// here with isImmediate false, taking the bitmap or default branch.
    	if (isImmediate && animate) {
    		this.imageView.post(new BitmapPostRunnable(this, response));
    	} else if (response.getBitmap() != null) {
    		this.imageView.setImageBitmap(response.getBitmap());
    	} else {
    		imageView.showDefaultImage();
    	}
    }
}
