/*
 * Disk cache that stores each bitmap as a file named "cache_" plus the URL-encoded key. A map from
 * key to path, kept in access order, tracks which entries are least recently used, along with an
 * entry count and the total bytes. put writes the file, records it, and evicts the oldest entries
 * while either limit is exceeded. get looks in the map first, and on a miss adopts a matching file
 * that is already on disk. Both methods synchronize on the map.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DiskBitmapCache {
    private static final FilenameFilter cacheFilter = new CacheFileFilter();
    /**
     * Buffer size of 4 KB for the output stream used by writeBitmap.
     */
    private final int bufferSize;
    private final Map<String, String> entries;
    private final File directory;
    private int entryCount;
    /**
     * Sum of the lengths of the recorded files, kept as an int and compared against maxSize.
     */
    private int totalSize;
    private int maxEntries;
    private long maxSize;
    private Bitmap.CompressFormat compressFormat;
    private int quality;

    /**
     * The 64-entry and 10 MB defaults are overwritten by the arguments. Only the format (PNG) and
     * quality (100) keep their defaults.
     */
    private DiskBitmapCache(File dir, long capacityBytes, int maxCacheEntries) {
        this.bufferSize = 4 * 1024;
        this.entryCount = 0;
        this.totalSize = 0;
        this.maxEntries = 64;
        this.maxSize = 10 * 1024 * 1024;
        this.compressFormat = Bitmap.CompressFormat.PNG;
        this.quality = 100;
        // With accessOrder set to true, every map get or put moves a key to the end, so iteration
        // starts at the least recently used entry.
        this.entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
        this.directory = dir;
        this.maxSize = capacityBytes;
        this.maxEntries = maxCacheEntries;
    }

    /**
     * Returns null when the directory cannot be created or is not writable, so callers must check
     * for null. mkdir creates only the last path level.
     */
    public static DiskBitmapCache open(File dir, long capacityBytes, int maxCacheEntries) {
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Only a writable directory can back the cache
        return dir.isDirectory() && dir.canWrite() ? new DiskBitmapCache(dir, capacityBytes, maxCacheEntries) : null;
    }

    /**
     * Only builds the path to the named file in the app's cache directory; it does not create the
     * file.
     */
    public static File getCacheFile(Context context, String name) {
        String path = context.getCacheDir().getPath();
        return new File(path + File.separator + name);
    }

    private static String buildFileName(File directory, String key) {
        String file = null;

        try {
            file = directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }

        return file;
    }

    /**
     * Re-putting a key replaces its path. Count and size are updated from the map and from the
     * file's current length.
     */
    private void recordEntry(String key, String cachePath) {
        this.entries.put(key, cachePath);
        this.entryCount = this.entries.size();
        this.totalSize = (int) (this.totalSize + (new File(cachePath)).length());
    }

    /**
     * Returns whether compress succeeded. The stream is closed in every case, and I/O errors
     * propagate to put.
     */
    private boolean writeBitmap(Bitmap bitmap, String cachePath) throws IOException {
        BufferedOutputStream outStream = null;

        boolean result;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(cachePath), this.bufferSize);
            result = bitmap.compress(this.compressFormat, this.quality, outStream);
        } finally {
            if (outStream != null) {
                outStream.close();
            }

        }

        return result;
    }

    /**
     * A map hit decodes the recorded file, which yields null if that file is gone. A miss whose
     * file exists on disk is recorded first, so files written in earlier runs are picked up
     * lazily. OutOfMemoryError also yields null.
     */
    public final Bitmap get(String url) {
        Bitmap result = null;
        synchronized(this.entries) {
            try {
                String cachePath = (String)this.entries.get(url);
                if(cachePath != null) {
                    Bitmap file = BitmapFactory.decodeFile(cachePath);
                    return file;
                }

                String cachePath1 = buildFileName(this.directory, url);
                File cacheFile = new File(cachePath1);
                if(cacheFile.exists()) {
                    this.recordEntry(url, cachePath1);
                    result = BitmapFactory.decodeFile(cachePath1);
                }
            } catch (OutOfMemoryError e) {
                ;
            }

            return result;
        }
    }

    /**
     * An existing key is left untouched, and a failed write records nothing.
     */
    public final void put(String url, Bitmap bitmap) {
        synchronized(this.entries) {
            if(this.entries.get(url) == null) {
                try {
                    String cachePath = buildFileName(this.directory, url);
                    if(this.writeBitmap(bitmap, cachePath)) {
                        this.recordEntry(url, cachePath);

                        // Evict the least recently used entries, at most four per insert
                        for(int i = 0; i < 4 && (this.entryCount > this.maxEntries || (long)this.totalSize > this.maxSize); ++i) {
                            Map.Entry eldestEntry = (Map.Entry) this.entries.entrySet().iterator().next();
                            String targetPath = (String)eldestEntry.getValue();
                            File targetFile = new File(targetPath);
                            // The length is read before deleting so the size total can be reduced
                            // by it.
                            long targetSize = targetFile.length();
                            this.entries.remove(eldestEntry.getKey());
                            targetFile.delete();
                            this.entryCount = entries.size();
                            this.totalSize = (int)((long)this.totalSize - targetSize);
                        }
                    }
                } catch (FileNotFoundException e) {
                    ;
                } catch (IOException e) {
                    ;
                }
            }

        }
    }
}
