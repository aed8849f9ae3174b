/*
 * Supplies the default lock-screen drawable as a bitmap source for BitmapLoadTask. The resources
 * come from the caller, the drawable id is fixed in the constructor, and the reported orientation
 * is always 0.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tallalix.moodlockscreen.R;

final class ResourceLoadTask extends BitmapLoadTask {

    final GPUImage gpuImage;

    private Resources resources;

    private int drawableId;

    public ResourceLoadTask(GPUImage gpuImage, GPUImage callback, Resources resources) {
        super(gpuImage, callback);
        this.gpuImage = gpuImage;
        this.resources = resources;
        this.drawableId = R.drawable.lockscreen_default;
    }

    @Override
    protected final int getImageOrientation() {
        return 0;
    }

    @Override
    protected final Bitmap decodeBitmap(BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(resources, drawableId,
                options);
    }
}
