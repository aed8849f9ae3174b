/*
 * File helpers working on string paths: renameFile moves a file over any existing target, and
 * deletePath clears a directory tree and can also remove the directory itself.
 */
package com.tallalix.moodlockscreen.utils;

import java.io.File;
import java.util.regex.Pattern;

public final class FileOps {

    private static final Pattern validPathPattern = Pattern.compile("[\\w%+,./=_-]+");

    public static boolean renameFile(String fromFilePath, String toFilePath) {

        if (fromFilePath == null || toFilePath == null) {
            return false;
        }

        // rename
        File sourceFile = new File(fromFilePath);
        File destFile = new File(toFilePath);

        boolean rc = false;
        if (sourceFile.exists()) {

            // The target is removed first because renameTo can fail when the destination exists;
            // the result is false if the source is missing or the rename fails.
            if (destFile.exists()) {
                destFile.delete();
            }

            rc = sourceFile.renameTo(destFile);

        }

        return rc;

    }

    public static boolean deletePath(String path, boolean deleteSelf) {
        File file = new File(path);
        if (!file.isDirectory()) {
            file.delete();
        } else if (file.isDirectory()) {
            String[] filePath = file.list();
            for (int i = 0; filePath != null && i < filePath.length; i++) {
                File subFile = new File(path + "/" + filePath[i]);
                if (!subFile.isDirectory()) {
                    subFile.delete();
                } else if (subFile.isDirectory()) {
                    deletePath(path + "/" + filePath[i], true);
                }
            }
            // With deleteSelf false only the contents go; nested directories are always removed
            // along with their contents.
            if (deleteSelf) {
                file.delete();
            }
        }
        // Always true; individual delete failures are not reported.
        return true;
    }
}
