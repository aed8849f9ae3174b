/*
 * Deferred delivery of an image response: when run, as after View.post, it passes the response
 * back to its listener with isImmediate false.
 */
package com.tallalix.download.lib.image;

import com.tallalix.download.lib.loader.ImageResponse;

final class BitmapPostRunnable implements Runnable {
	final ImageViewListener listener;
	private final ImageResponse response;
	BitmapPostRunnable(ImageViewListener listener, ImageResponse response) {
		this.listener = listener;
		this.response = response;
	}
        
        @Override
        public final void run() {
        	this.listener.onResponse(this.response, false);
        }
}
