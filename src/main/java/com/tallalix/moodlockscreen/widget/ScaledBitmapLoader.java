/*
 * Loads a local image file as a bitmap sized for the screen. The constructor records the path and
 * the display's pixel size. loadBitmap reads the whole file into memory and decodes only its
 * bounds, then decodes again at half resolution when the image has more pixels than the screen.
 * Any path that is not local or cannot be read gives a null bitmap.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ScaledBitmapLoader extends BitmapSource<String> {
    private Context context;
    private int screenWidth;
    private int screenHeight;

    /**
     * The path becomes the only element of urls, and the screen size is captured once, here.
     */
    public ScaledBitmapLoader(Context context, String key, String sourcePath) {
        super(key, new String[]{sourcePath});
        this.context = context;
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    /**
     * Reads the whole file into memory. Returns null for paths that are not local or files that
     * cannot be opened or read to the end.
     */
    private static byte[] loadBytes(String path) {
        FileInputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        if(isLocalPath(path)) {
            try {
                inStream = new FileInputStream(path);
                outStream = new ByteArrayOutputStream();

                int index;
                // Copies the stream in 1 KB chunks until read returns -1.
                for(byte[] b = new byte[1024]; (index = inStream.read(b)) != -1; outStream.write(b, 0, index)) {
                    ;
                }

                outStream.close();
                inStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure partway through discards the partial data.
                outStream = null;
            }
        }

        return outStream != null?outStream.toByteArray():null;
    }

    /**
     * True for absolute paths and "content:" URIs, and false for null.
     */
    static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("content:"));
    }

    @Override
    public final Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(isLocalPath(this.urls[0])) {
            byte[] data = loadBytes(this.urls[0]);
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                // Decoding with inJustDecodeBounds set returns no bitmap and only fills outWidth
                // and outHeight.
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // Both sides use 4 bytes per pixel, so this compares pixel counts. For example, a
                // 2000x1500 image (3,000,000 px) on a 1080x1920 screen (2,073,600 px) gets
                // inSampleSize 2 and decodes at 1000x750.
                int size = options.outHeight * options.outWidth * 4;
                int screenSize = this.screenWidth * this.screenHeight * 4;
                // Halve the resolution of images larger than the screen
                if (size > screenSize) {
                    options.inSampleSize = 2;
                }

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }

        return bitmap;
    }
}
