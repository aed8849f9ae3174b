/*
 * Loads one ImageRequest's bitmap off the UI thread through two cache levels and hands it to the
 * requesting view. decodeBitmap runs in the background: ThumbnailRequest and ScaledBitmapLoader
 * sources are loaded directly and stored only in the shared memory cache. Any other source is
 * looked up in the disk cache first and, on a miss, loaded, optionally cut to the target size and
 * written to both caches. onPostExecute then drops the task from the cache's task set, runs the
 * request callback and shows the bitmap only if the view still carries the request key. Every
 * access to the shared memory cache, disk cache and task set synchronizes on that object.
 */
package com.tallalix.moodlockscreen.widget;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

final class BitmapLoadTask extends AsyncTask<Object, Object, Object>
{

    /**
     * Set from the executed arguments in decodeBitmap and read again in onPostExecute; it stays
     * null if the task was cancelled before the load began.
     */
    ImageRequest request;
    /**
     * Owner of the memoryCache, diskCache and tasks collections that this task shares with other
     * tasks, which is why each is locked before use.
     */
    final ImageCache cache;

    BitmapLoadTask(ImageCache imageCache)
    {
        this.cache = imageCache;
    }

    /**
     * Returns null when cancelled before starting, when the key is null, or when the source yields
     * nothing. Cancellation is checked only here, so a load that has already started runs to the
     * end.
     */
    private Bitmap decodeBitmap(ImageRequest... requests)
    {
        Bitmap bitmap = null;
        if (!isCancelled())
        {
            request = requests[0];
            if (request.key != null)
            {
                if ((this.request.source instanceof ThumbnailRequest) || (request.source instanceof ScaledBitmapLoader))
                {
                    // these sources handle their own thumbnails, only the memory cache is used
                    if (request.source != null)
                    {
                        bitmap = request.source.loadBitmap();
                        if (bitmap != null)
                        {
                            String key_mem = request.key;
                            // A size suffix is added only when both target dimensions are
                            // non-zero; for key "img", width 120 and height 80 the memory key
                            // becomes "img12080".
                            if ((request.targetWidth != 0) && (request.targetHeight != 0))
                            {
                                key_mem = request.key + request.targetWidth + request.targetHeight;
                            }
                            synchronized (this.cache.memoryCache)
                            {
                                // An entry already in the cache is kept rather than overwritten,
                                // so a bitmap another task stored under the same key stays in
                                // place.
                                if (this.cache.memoryCache.get(key_mem) == null)
                                {
                                    this.cache.memoryCache.put(key_mem, bitmap);
                                }
                            }
                        }
                    }
                }
                else
                {
                    //set key(disk)， and key(memory)
                    String key_disk = CacheKeys.diskKey(request.key);
                    // Without both target dimensions the keys refer to the unsized image, so a
                    // full-size request and a sized request for one key use different entries.
                    String key_mem = request.key;
                    if ((request.targetWidth != 0) && (request.targetHeight != 0))
                    {
                        key_disk = CacheKeys.diskKey(request.key + request.targetWidth + request.targetHeight);
                        key_mem = request.key + request.targetWidth + request.targetHeight;
                    }

                    //look up the disk cache
                    boolean action = ImageCache.diskCacheEnabled && (this.cache.diskCache != null);
                    // The disk cache is consulted only when the static diskCacheEnabled switch is
                    // on and a disk cache exists; otherwise every request falls through to the
                    // source.
                    if (action)
                    {
                        synchronized (this.cache.diskCache)
                        {
                            bitmap = this.cache.diskCache.get(key_disk);
                        }
                    }
                    else
                    {
                        bitmap = null;
                    }
                    if (bitmap != null)   //match disk cache
                    {
                        synchronized (this.cache.memoryCache)   //mem cache
                        {
                            if (this.cache.memoryCache.get(key_mem) == null)
                            {
                                this.cache.memoryCache.put(key_mem, bitmap);//update cache
                            }
                        }
                    }
                    else  //not in disk cache
                    {
                        // Timing covers only the source load, the thumbnail cut and the cache
                        // writes on a miss; a disk hit leaves loadedSlowly false.
                        long start_time = System.currentTimeMillis();  //record start time

                        if (this.request.source != null)
                            bitmap = this.request.source.loadBitmap();
                        else
                            bitmap = null;

                        // Resizing happens only when both target dimensions are set;
                        // extractThumbnail scales and center-crops to exactly targetWidth by
                        // targetHeight.
                        if (bitmap != null && (request.targetWidth != 0) && (request.targetHeight != 0))
                        {
                            //keep the full-size bitmap on disk when enabled
                            if (ImageCache.diskCacheEnabled && (this.cache.diskCache != null) && ImageCache.cacheOriginal && bitmap != null)
                            {
                                // Stored under the unsized disk key, so a later full-size request
                                // for the same key can find it.
                                synchronized (this.cache.diskCache)
                                {
                                    this.cache.diskCache.put(CacheKeys.diskKey(request.key), bitmap);
                                }
                            }
                            // The full bitmap is recycled after extraction, which is why it has to
                            // be written to disk before this line.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, request.targetWidth, request.targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }

                        if (bitmap != null)
                        {
                            if (ImageCache.diskCacheEnabled && (this.cache.diskCache != null))
                            {
                                synchronized (this.cache.diskCache)
                                {
                                    this.cache.diskCache.put(key_disk, bitmap);   //add to disk
                                }
                            }
                            // Unlike the disk-hit path, this put replaces any entry already under
                            // key_mem.
                            synchronized (this.cache.memoryCache)     //add to mem
                            {
                                this.cache.memoryCache.put(key_mem, bitmap);
                            }
                        }
                        // Slow means more than 200 ms; a load taking 250 ms sets the flag, which
                        // onPostExecute passes on to applyBitmap.
                        request.loadedSlowly = System.currentTimeMillis() - start_time > 200L;
                    }
                }
            }
        }
        return bitmap;
    }

    protected final Object doInBackground(Object... params)
    {
        // The params array is cast as a whole, so the task has to be executed with an
        // ImageRequest[]; only its first element is used.
        return decodeBitmap((ImageRequest[]) params);
    }

    /**
     * Runs on the UI thread with the bitmap returned by doInBackground, which may be null.
     */
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap) result;

        // The task set is cleaned up first, so the finished task is no longer tracked whatever the
        // outcome.
        synchronized (this.cache.tasks)
        {
            //remove finished task
            this.cache.tasks.remove(this);
        }

        ImageRequest request = this.request;
        if ((request != null) && (request.callback != null))
        {
            // The callback runs even when loading failed or the view has moved on to another key.
            request.callback.run();
        }

        // A list row may be rebound to another image while loading, so the bitmap is applied only
        // when the view's tag still equals the request key.
        if ((!isCancelled()) &&
            (bitmap != null) &&
            (request != null) &&
            (request.view != null) &&
            (request.view.getTag() != null) &&
            (request.key != null) && (request.key.equals((String)request.view.getTag()))) //same pic
        {
            ImageCache.applyBitmap(cache, request.view, bitmap, request.loadedSlowly);
        }
    }
}
