/*
 * Produces thumbnail bitmaps for magazine pictures and subscription items, saves each new
 * thumbnail to a file, and writes its path back to the item and its content provider row.
 * loadBitmap uses the item's saved thumbnail first. Otherwise it builds one from a local file or,
 * for subscription items with a remote address, from downloaded bytes. Magazine items are cut to
 * maxWidth by maxHeight and subscription items to thumbWidth by thumbHeight, each 400 unless a
 * positive size is passed. The screen size read in the constructors limits how large a downloaded
 * image is decoded.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class ThumbnailRequest extends BitmapSource<String>
{

    /**
     * Used by readScreenSize and by loadBitmap for thumbnail paths and the content resolver.
     */
    private Context context;
    private int maxWidth;
    private int maxHeight;
    /**
     * Either a MagazineItem or a SubscribeItem; loadBitmap returns null for anything else.
     */
    private Object target;
    private int thumbWidth;
    private int thumbHeight;
    private int screenWidth;
    private int screenHeight;

    public ThumbnailRequest(Context context, String key, int pWidth, int pHeight, MagazineItem magazineItem)
    {
        // For magazine items the stored location is the thumbnail path, not the picture path.
        this(key, magazineItem.getThumbPath());
        maxWidth = 400;
        maxHeight = 400;
        target = magazineItem;
        this.context = context;
        if (pWidth > 0)
        {
            maxWidth = pWidth;
        }
        if (pHeight > 0)
        {
            maxHeight = pHeight;
        }
        // Must follow the context assignment, since readScreenSize reads the display metrics
        // through it.
        readScreenSize();
    }

    public ThumbnailRequest(Context pContext, String url, int pWidth, int pHeight, SubscribeItem pSubscribeItem)
    {
        // The download address becomes urls[0], which the remote branch of loadBitmap fetches.
        this(url, pSubscribeItem.getDownloadUrl());
        target = pSubscribeItem;
        context = pContext;
        if (pWidth > 0)
        {
            thumbWidth = pWidth;
        }
        if (pHeight > 0)
        {
            thumbHeight = pHeight;
        }
        readScreenSize();
    }

    private ThumbnailRequest(String key, String url)
    {
        super(key, new String[]{url});
        // Defaults that the SubscribeItem constructor replaces with positive sizes; maxWidth and
        // maxHeight are set by the other constructor instead.
        thumbWidth = 400;
        thumbHeight = 400;
    }

    private static byte[] downloadBytes(String url)
    {
        // Returns null if the URL is malformed, the connection fails or reading fails partway.
        ByteArrayOutputStream output = null;
        try
        {
            URL address = toUrl(url);
            InputStream input = (InputStream)address.getContent();
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true)
            {
                int read = input.read(buffer);
                if (read == -1)
                    break;
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            output = null;
        }
        return output != null ? output.toByteArray() : null;
    }

    private static boolean fileExists(String path)
    {
        // Null and empty paths count as missing without touching the file system.
        return (path != null) && (!path.isEmpty()) && new File(path).exists();
    }

    static URL toUrl(String url)
        throws MalformedURLException
    {
        // The address is re-encoded only when AppUtil.containsChinese reports true; other strings
        // go to the URL constructor unchanged.
        if (AppUtil.containsChinese(url))
        {
            try {
                // URLEncoder encodes "/" as %2F and ":" as %3A, so these two are restored
                // afterwards to keep the scheme and path separators; other reserved characters
                // stay encoded.
                url = URLEncoder.encode(url, "utf-8");
                url = url.replace("%2F", "/");
                url = url.replace("%3A", ":");
            } catch (UnsupportedEncodingException e) {
                // On failure the string is used as it was before encoding.
                e.printStackTrace();
            }
        }
        return new URL(url);
    }

    private void readScreenSize()
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    public final Bitmap loadBitmap()
    {

        Context ctx = context;

        //判断 target 类型
        if (!(this.target instanceof MagazineItem) && !(this.target instanceof SubscribeItem))
        {
            // A target of any other type yields no bitmap.
            return null;
        }


        Bitmap bitmap = null;
        if (target instanceof SubscribeItem)
        {
            SubscribeItem subscribeItem = (SubscribeItem) target;
            // A thumbnail file recorded earlier is decoded as it is, with no resizing, and nothing
            // is written.
            final String s = subscribeItem.getThumbUrl();
            Log.i(" lockdev ", "widget saveThumbnail thumbPath :" + s);
            if (s != null && !s.isEmpty() && fileExists(s)) return BitmapFactory.decodeFile(s);
            final String downloadUrl = subscribeItem.getDownloadUrl();
            String path;
            // With neither a saved thumbnail nor a download address there is nothing to build
            // from.
            if (downloadUrl == null || downloadUrl.isEmpty()) return null;

            // A download address starting with "/" is read as a local file instead of being
            // fetched.
            boolean isLocalFile = downloadUrl != null && downloadUrl.startsWith("/");
            if (isLocalFile)// 本地图片
            {
                if (fileExists(downloadUrl))
                {
                    Bitmap localBitmap = BitmapFactory.decodeFile(downloadUrl);
                    // extractThumbnail scales and center-crops the picture to thumbWidth by
                    // thumbHeight.
                    localBitmap = ThumbnailUtils.extractThumbnail(localBitmap, this.thumbWidth, this.thumbHeight, 2);

                    path = subscribeItem.getThumbnailPath(ctx);
                    AppUtil.saveBitmap(localBitmap, path);
                    Log.i(" lockdev ", " com.tallalix.moodlockscreen.widget saveThumbnail " + subscribeItem.getDownloadUrl());

                    final ContentValues contentValue = new ContentValues();
                    ContentValues values = contentValue;
                    // The row is matched by its code column; for code 7 the selection is "code =
                    // 7".
                    String str = "code = " + subscribeItem.getCode();
                    values.put("code", Integer.valueOf(subscribeItem.getCode()));
                    values.put("thumb_url", path);
                    ctx.getContentResolver().update(MagazineContract.subscribeUri, values, str, null);
                    return localBitmap;
                }
                // A local path whose file is missing gives null, since bitmap has not been set.
                return bitmap;
            }

            // Remote addresses are downloaded in full before decoding; a failed download gives
            // null.
            byte[] bytes = downloadBytes(this.urls[0]);
            if (bytes != null)
            {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                //Compress picture size, save memory
                if (options.outHeight * options.outWidth * 4 > screenWidth * screenHeight * 4)
                {
                    // Images larger than the screen are decoded at half their width and height; a
                    // 2000x1500 picture on a 1080x1920 screen comes out at about 1000x750.
                    options.inSampleSize = 2;
                }
                options.inJustDecodeBounds = false;

                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // Bytes that are no picture keep the old thumbnail and row.
                if (bm == null)
                    return bitmap;

                //remove old thumb bmp
                final String oldImageUri = ((SubscribeItem) target).getThumbnailPath(ctx);
                // The old thumbnail file is deleted before the new one is written.
                if (oldImageUri != null)
                {
                    File file = new File(oldImageUri);
                    file.delete();
                }

                Bitmap localBitmap = ThumbnailUtils.extractThumbnail(bm, this.thumbWidth, this.thumbHeight, 2);
                path = subscribeItem.getThumbnailPath(ctx);
                AppUtil.saveBitmap(localBitmap, path);

                // The item object is updated along with the provider row.
                subscribeItem.setThumbUrl(path);

                final ContentValues contentValue = new ContentValues();
                ContentValues values = contentValue;
                String str = "code = " + subscribeItem.getCode();
                values.put("code", Integer.valueOf(subscribeItem.getCode()));
                values.put("thumb_url", path);

                ctx.getContentResolver().update(MagazineContract.subscribeUri, values, str, null);
                return localBitmap;
            }
            return bitmap;
        }
        else if (target instanceof MagazineItem)
        {
            MagazineItem magazineItem = (MagazineItem) target;
            String s = magazineItem.getThumbPath();

            Bitmap bm;
            // An existing thumbnail file is decoded directly; otherwise the full picture at
            // getPath is read and cut to maxWidth by maxHeight.
            if(fileExists(s)) return BitmapFactory.decodeFile(s);
            else
            {
                bm = BitmapFactory.decodeFile(magazineItem.getPath());
                bitmap = ThumbnailUtils.extractThumbnail(bm, this.maxWidth, this.maxHeight, 2);

                // If no thumbnail results, nothing is saved or updated and null is returned.
                if (bitmap != null)
                {
                    String thumbPath = magazineItem.deriveThumbPath();

                    // The thumbnail is saved before the source bitmap is recycled, and the
                    // isRecycled check skips bm when it is already recycled.
                    AppUtil.saveBitmap(bitmap, thumbPath);
                    //recycle source bitmap
                    if (bm!=null&& !bm.isRecycled()){ bm.recycle(); }

                    magazineItem.setThumbPath(thumbPath);

                    final ContentValues contentValue = new ContentValues();
                    ContentValues values = contentValue;
                    // Magazine rows are matched by _id in picInfoUri, while subscription rows are
                    // matched by code in subscribeUri.
                    String str = "_id = " + magazineItem.getItemId();
                    values.put("_id", Integer.valueOf(magazineItem.getItemId()));
                    values.put("thumb_path", thumbPath);

                    ctx.getContentResolver().update(MagazineContract.picInfoUri, values, str, null);
                }
                return bitmap;
            }

        }

        return bitmap;
    }

}
