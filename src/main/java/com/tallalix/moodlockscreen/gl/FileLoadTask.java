package com.tallalix.moodlockscreen.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes a bitmap from a file and reports its EXIF rotation to BitmapLoadTask.
 */
final class FileLoadTask extends BitmapLoadTask {
    final GPUImage gpuImage;

    private final File file;

    public FileLoadTask(GPUImage gpuImage, GPUImage paramGPUImage, File paramFile) {
        super(gpuImage, paramGPUImage);
        this.gpuImage = gpuImage;
        this.file = paramFile;
    }

    @Override
    protected final int getImageOrientation()
            throws IOException {
        ExifInterface localExifInterface = new ExifInterface(this.file.getAbsolutePath());
        // EXIF orientations 3, 6 and 8 mean rotations of 180, 90 and 270 degrees. Any other value,
        // including a missing tag (read as 1), gives 0, and that covers the mirrored ones.
        switch (localExifInterface.getAttributeInt("Orientation", 1)) {
            default:
                return 0;
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
        }
    }

    @Override
    protected final Bitmap decodeBitmap(BitmapFactory.Options paramOptions) {
        return BitmapFactory.decodeFile(this.file.getAbsolutePath(), paramOptions);
    }
}
