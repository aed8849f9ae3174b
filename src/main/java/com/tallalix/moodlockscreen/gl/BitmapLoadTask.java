/*
 * Loads an image on a background thread and shapes it to the renderer's output size before handing
 * it to the callback GPUImage. Subclasses supply decoding and orientation. doInBackground runs
 * decodeAndScale, which waits briefly for a surface size, picks a sample size from the bounds,
 * decodes, rotates, scales and, for CENTER_CROP, crops the centre. onPostExecute then calls
 * deleteImage and setImage in that order on the UI thread, passing a null result through when
 * decoding failed.
 */
package com.tallalix.moodlockscreen.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.IOException;

abstract class BitmapLoadTask extends AsyncTask {
    final GPUImage view;
    private int targetHeight;
    private int targetWidth;
    private final GPUImage callback;

    /**
     * Called twice: first with inJustDecodeBounds so only outWidth and outHeight are filled, then
     * with the real options, where a null return ends the load with null.
     */
    protected abstract Bitmap decodeBitmap(BitmapFactory.Options options);

    /**
     * Degrees passed to Matrix.postRotate; 0 skips rotation, and an IOException leaves the bitmap
     * as decoded.
     */
    protected abstract int getImageOrientation() throws IOException;

    public BitmapLoadTask(GPUImage view, GPUImage callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decodeAndScale();
    }

    @Override
    protected void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        super.onPostExecute(bitmap);
        this.callback.deleteImage();
        this.callback.setImage(bitmap);
    }

    private Bitmap applyRotation(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            int orientation = getImageOrientation();
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotated;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap decodeAndScale() {
        // Wait for the surface size when the renderer has none yet
        if (this.view.renderer != null && this.view.renderer.getOutputWidth() == 0) {
            try {
                synchronized (this.view.renderer.lock) {
                    // Bounded wait: wakes when the renderer's lock is notified
                    // (GPUImageRenderer.onSurfaceChanged does so after storing the size) or after
                    // 3 seconds, then continues with whatever size is set.
                    this.view.renderer.lock.wait(3000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.targetWidth = GPUImage.getOutputWidth(this.view);
        this.targetHeight = GPUImage.getOutputHeight(this.view);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmap(options);
        // Raise the sample size until the image no longer exceeds the target size
        int scale = 1;
        while (true) {
            boolean widthExceeds = options.outWidth / scale > this.targetWidth;
            boolean heightExceeds = options.outHeight / scale > this.targetHeight;
            boolean tooLarge;
            // CENTER_CROP stops once either side fits, CENTER_INSIDE only once both fit. E.g.
            // 4000×3000 into 720×1280 with CENTER_CROP: scale 2 gives 2000×1500 (both too large),
            // scale 3 gives 1333×1000 (height fits), so the loop stops at 3.
            if (this.view.scaleType == ScaleType.CENTER_CROP) {
                tooLarge = widthExceeds && heightExceeds;
            } else {
                tooLarge = widthExceeds || heightExceeds;
            }
            if (!tooLarge) {
                break;
            }
            scale++;
        }
        // Steps back to the last sample size at which the image was still too large, so the later
        // resize shrinks rather than enlarges: 3 becomes 2 above, and a loop that stopped at 1
        // gives 0, clamped to 1.
        scale--;
        if (scale <= 0) {
            scale = 1;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inPurgeable = true;
        decodeOptions.inTempStorage = new byte[32768];
        Bitmap decoded = decodeBitmap(decodeOptions);
        if (decoded == null) {
            return null;
        }
        Bitmap rotated = applyRotation(decoded);
        int width = rotated.getWidth();
        int height = rotated.getHeight();
        float widthRatio = (float) width / this.targetWidth;
        float heightRatio = (float) height / this.targetHeight;
        float newWidth;
        float newHeight;
        // Matching the side with the smaller ratio makes the image cover the target (crop);
        // matching the larger ratio makes it fit inside.
        boolean fitHeight = this.view.scaleType == ScaleType.CENTER_CROP ? widthRatio > heightRatio : widthRatio < heightRatio;
        if (fitHeight) {
            newHeight = this.targetHeight;
            // E.g. 2000×1500 into 720×1280 with CENTER_CROP: heightRatio 1.17 is below widthRatio
            // 2.78, so height becomes 1280 and width 1280 / 1500 × 2000 ≈ 1706.7, rounded to 1707.
            newWidth = newHeight / height * width;
        } else {
            newWidth = this.targetWidth;
            newHeight = newWidth / width * height;
        }
        int[] size = {Math.round(newWidth), Math.round(newHeight)};
        Bitmap scaled = Bitmap.createScaledBitmap(rotated, size[0], size[1], true);
        // createScaledBitmap returns the source itself when the size already matches, and that
        // bitmap must not be recycled.
        if (scaled != rotated) {
            rotated.recycle();
            System.gc();
        } else {
            scaled = rotated;
        }
        if (this.view.scaleType == ScaleType.CENTER_CROP) {
            // Cut the overflow evenly from both sides
            int diffWidth = size[0] - this.targetWidth;
            int diffHeight = size[1] - this.targetHeight;
            // Continuing the example, diffWidth 987 and diffHeight 0 give a 720×1280 region
            // starting at x 493, y 0.
            Bitmap cropped = Bitmap.createBitmap(scaled, diffWidth / 2, diffHeight / 2, size[0] - diffWidth, size[1] - diffHeight);
            if (cropped != scaled) {
                scaled.recycle();
                scaled = cropped;
            }
        }
        return scaled;
    }
}
