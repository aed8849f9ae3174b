/*
 * Supplies a file-backed bitmap source to the BitmapLoadTask base. The constructor hands the
 * GPUImage to the base, the orientation hook turns the file's EXIF orientation tag into a rotation
 * in degrees, and the decode hook reads the file with whatever options the base passes in.
 */
package com.tallalix.moodlockscreen.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

final class FileLoadTask extends BitmapLoadTask {
    final GPUImage gpuImage;

    private final File file;

    public FileLoadTask(GPUImage gpuImage, GPUImage callback, File file) {
        super(gpuImage, callback);
        this.gpuImage = gpuImage;
        this.file = file;
    }

    @Override
    protected final int getImageOrientation()
            throws IOException {
        // Reading the EXIF data can fail with an IOException, which this method passes on to its
        // caller instead of handling it.
        ExifInterface exif = new ExifInterface(this.file.getAbsolutePath());
        // Any other orientation, including a missing tag (read as normal), gives 0, and that covers
        // the mirrored ones.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            default:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
    }

    @Override
    protected final Bitmap decodeBitmap(BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
    }
}
