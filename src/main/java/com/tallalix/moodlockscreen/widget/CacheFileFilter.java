/*
 * Filename filter that accepts only names beginning with "cache_", the prefix DiskBitmapCache
 * gives its files.
 */
package com.tallalix.moodlockscreen.widget;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String fileName) {
        return fileName.startsWith("cache_");
    }
}
