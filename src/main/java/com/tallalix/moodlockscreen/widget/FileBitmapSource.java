/*
 * Reads an image from a local file or a URL into memory and decodes it, halving its resolution
 * when it would need more memory than a full screen. readBytes picks file or URL reading by
 * ScaledBitmapLoader.isLocalPath. loadBitmap then decodes the bytes twice, once for the bounds and
 * once for the pixels.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public final class FileBitmapSource extends BitmapSource<String> {
    /**
     * @param key key
     * @param path file path or URL
     */
    public FileBitmapSource(String key, String path) {
        // Only one path is stored; loadBitmap reads it back as urls[0].
        super(key, new String[]{path});
    }

    //FileInputStream or URL
    private static byte[] readBytes(String path) {
        ByteArrayOutputStream output;
        // Local paths are read as files; anything else is fetched as a URL. Both return null if
        // opening or reading fails.
        if (ScaledBitmapLoader.isLocalPath(path)) {
            output = null;
            try {
                FileInputStream fileInput = new FileInputStream(path);
                output = new ByteArrayOutputStream();
                // Data is copied in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                while (true) {
                    int i = fileInput.read(buffer);
                    if (i == -1)
                        break;
                    output.write(buffer, 0, i);
                }
                output.close();
                fileInput.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                output = null;
            }
        } else {
            output = null;
            try {
                // The path goes through ThumbnailRequest.toUrl, which may re-encode it before the
                // URL is built.
                InputStream input = (InputStream) ThumbnailRequest.toUrl(path).getContent();
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int i = input.read(buffer);
                    if (i == -1)
                        break;
                    output.write(buffer, 0, i);
                }
                output.close();
                input.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                output = null;
            }
        }
        return output != null ? output.toByteArray() : null;
    }

    public final Bitmap loadBitmap() {
        //get data[] from file path or URL
        byte[] bytes = readBytes(this.urls[0]);

        // An unreadable source gives null bytes, and loadBitmap then returns null without
        // decoding.
        if (bytes != null) {
            //set Option 1: inJustDecodeBounds
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            //inJustDecodeBounds=true: set opts size only
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

            //Read opts size only
            int imgSize = opts.outHeight * opts.outWidth * 4;
            // Memory is estimated at 4 bytes per pixel: a 2000x1500 image (12,000,000 bytes) on a
            // 1080x1920 screen (8,294,400 bytes) exceeds the limit and is decoded at sample size
            // 2, about 1000x750. The static keepFullSize switch turns this reduction off.
            if (!ImageCache.keepFullSize && imgSize > ImageCache.screenWidth * ImageCache.screenHeight * 4) {
                opts.inSampleSize = 2;
            }
            opts.inJustDecodeBounds = false;

            // The second pass decodes the pixels; when the bytes are not an image, BitmapFactory
            // returns null, which is passed on.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        }
        return null;
    }
}
