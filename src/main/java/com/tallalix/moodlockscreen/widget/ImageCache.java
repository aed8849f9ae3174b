/*
 * Loads pictures into ImageViews through a lazily made singleton that holds a memory cache, a disk
 * cache and the set of running load tasks. loadImage answers from memory at once; otherwise it
 * shows a placeholder and starts a BitmapLoadTask on the thread pool. clear cancels every tracked
 * task and empties memory, leaving the disk cache as it is. init sets the static policy flags and
 * prepare sets the screen size.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one image loader: a memory cache of an eighth of the heap, a disk cache in the app's
 * cache folder, and a BitmapLoadTask for each picture that is in neither.
 */
public final class ImageCache {
    static boolean diskCacheEnabled;
    static boolean cacheOriginal;
    static boolean keepFullSize;
    static int screenWidth;
    static int screenHeight;
    private static ImageCache instance = null;

    final BitmapLruCache memoryCache;
    final DiskBitmapCache diskCache;
    final Set<BitmapLoadTask> tasks = new HashSet<BitmapLoadTask>();

    private ImageCache(Context context) {
        // An eighth of the maximum heap: for a 64 MB heap this is 8388608.
        memoryCache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 8));
        // Ten megabytes of disk space are passed for the "images" cache.
        diskCache = DiskBitmapCache.open(DiskBitmapCache.getCacheFile(context, "images"), 10 * 1024 * 1024, 64);
    }

    /**
     * Sets the caching policy: pictures go to disk too, resized ones without their original.
     */
    public static void init() {
        diskCacheEnabled = true;
        cacheOriginal = false;
        keepFullSize = false;
    }

    /**
     * Takes the screen size, above which a picture is decoded at half size.
     */
    public static void prepare() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    // The application context is kept, so the long-lived singleton does not hold
                    // on to an activity.
                    instance = new ImageCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Shows the cached picture at once, else the placeholder until the source's picture is loaded.
     */
    public void loadImage(ImageView view, int placeholderRes, BitmapSource<?> source) {
        String key = source.getKey();
        // The tag is set before the lookup, so it always names the latest key requested for this
        // view.
        view.setTag(key);
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = memoryCache.get(key);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(placeholderRes);
        BitmapLoadTask task = new BitmapLoadTask(this);
        synchronized (tasks) {
            // Tracked so that clear can cancel it.
            tasks.add(task);
        }
        // The shared thread pool runs loads in parallel instead of one at a time on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                (Object[]) new ImageRequest[]{new ImageRequest(view, key, source, (byte) 0)});
    }

    static void applyBitmap(ImageCache cache, ImageView view, Bitmap bitmap, boolean loadedSlowly) {
        view.setImageBitmap(bitmap);
        // Only a picture that was not shown at once fades in, over 300 ms.
        if (loadedSlowly) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Cancels the pending loads and empties the memory cache.
     */
    public void clear() {
        synchronized (tasks) {
            for (BitmapLoadTask task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
        synchronized (memoryCache) {
            memoryCache.evictAll();
        }
    }
}
