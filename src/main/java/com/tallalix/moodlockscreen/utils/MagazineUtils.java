/*
 * Static helpers for the magazine picture store, with no state of their own; shared data lives in
 * the content provider and on disk. unzip extracts image entries from an archive into a folder and
 * returns the written files. insertMagazines turns such files into rows of
 * MagazineContract.picInfoUri, using text parsed from each JPEG's EXIF image description.
 * refreshMagazines later empties a category: it moves liked pictures into the favorite folder and
 * deletes the rest. createThumbnail and gunzip stand alone: the first writes a cropped bitmap and
 * records its path on a MagazineItem, the second inflates a gzip byte array in memory.
 */
package com.tallalix.moodlockscreen.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MagazineUtils {
    /** 解压缩 */
    public static List<File> unzip(File zipFile, String folderPath)
            throws IOException {

        // Extracts only entries whose names end, case-insensitively, in png, jpg or jpeg, and
        // writes each one flat into folderPath. The written files are returned in archive order,
        // and directories and other entries are skipped. folderPath must already exist, or
        // FileOutputStream cannot create the files.
        Log.d("upZipFile", "folderPath = " + folderPath);
        ZipFile zfile = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zfile.entries();
        ZipEntry ze;
        byte[] buf = new byte[1024];
        List<File> fileList = new ArrayList<File>();
        while (zList.hasMoreElements()) {
            ze = zList.nextElement();
            if (ze.isDirectory()) {
                continue;
            }
            Log.d("upZipFile", "ze.getName() = " + ze.getName());

            String fileName = null;
            // The file name is the second path segment when there is one. "set/a.jpg" and "a.jpg"
            // both give "a.jpg", while "x/y/z.jpg" gives "y", which fails the extension test and
            // is skipped.
            String[] arraryString = ze.getName().split("/");
            if (arraryString.length > 1) {
                fileName = arraryString[1];
            } else {
                fileName = arraryString[0];
            }
            if (fileName.toLowerCase().endsWith("png")
                    || fileName.toLowerCase().endsWith("jpg")
                    || fileName.toLowerCase().endsWith("jpeg")) {
                // The file is listed before it is written, so an IOException during the copy
                // propagates and no list is returned.
                fileList.add(new File(folderPath + File.separator + fileName));
                OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(folderPath + File.separator
                                + fileName));
                InputStream is = new BufferedInputStream(
                        zfile.getInputStream(ze));
                int readLen = 0;
                // Copies in 1024-byte chunks through the shared buffer until read returns -1.
                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, readLen);
                }
                is.close();
                os.close();
            }
        }
        zfile.close();
        Log.d("upZipFile", "finish");
        return fileList;
    }

    /**
     * Empties one category. Each liked row is moved into the favorite folder and re-filed under
     * category 1; every other row is removed together with its picture and thumbnail files.
     */
    public static void refreshMagazines(Context context, int category) {
        ContentResolver contentResolver = context.getContentResolver();
        // The category number is written straight into the selection, so no selection arguments
        // are passed.
        String selection = "mgzncategory = " + category;
        String[] projection = {"_id",
                "name",
                "mgznpath",
                "thumb_path",
                "mgznislike"
        };
        Cursor cursor = contentResolver.query(MagazineContract.picInfoUri, projection, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("mgznpath"));
                String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow("thumb_path"));
                boolean isLike = cursor.getInt(cursor.getColumnIndexOrThrow("mgznislike")) == 1;
                if (isLike) {
                    String favoritePath = AppUtil.getFavoritePath(context);
                    String pathNew = null;
                    String thumbPathNew = null;
                    boolean flag = false;
                    if (null != favoritePath) {
                        File file = new File(favoritePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (null != path) {
                            // The new name is the current time in milliseconds, an underscore and
                            // the old base name: "/p/a.jpg" at 1000 ms becomes favoritePath +
                            // "1000_a.jpg". No separator is added after favoritePath. The
                            // thumbnail's time prefix is read separately, so it may differ.
                            StringBuilder sb = new StringBuilder();
                            sb.append(System.currentTimeMillis());
                            sb.append("_");
                            sb.append(path.substring(path.lastIndexOf("/") + 1));
                            pathNew = favoritePath + sb.toString();
                            // Only the result of moving the main picture decides whether the row
                            // is updated below.
                            flag = FileOps.renameFile(path, pathNew);

                        }
                        if (null != thumbPath) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(System.currentTimeMillis());
                            sb.append("_");
                            sb.append(thumbPath.substring(thumbPath.lastIndexOf("/") + 1));
                            thumbPathNew = favoritePath + sb.toString();
                            FileOps.renameFile(thumbPath, thumbPathNew);
                        }
                    }
                    // The row keeps its id and like flag but points at the moved files and is
                    // re-filed under category 1, so it leaves the category being refreshed. If the
                    // move failed or there was no favorite folder, the row is left as it was.
                    if (flag && null != path) {
                        ContentValues cv = new ContentValues();
                        cv.put("mgznpath", pathNew);
                        cv.put("thumb_path", thumbPathNew);
                        cv.put("mgzncategory", 1);
                        contentResolver.update(MagazineContract.picInfoUri, cv, "_id=" + id, null);
                    }
                } else {
                    // Files are deleted before the row. A delete that fails leaves the file on
                    // disk, but the row is still removed.
                    if (null != path) {
                        File file = new File(path);
                        file.delete();
                    }
                    if (null != thumbPath) {
                        File file = new File(thumbPath);
                        file.delete();
                    }
                    contentResolver.delete(MagazineContract.picInfoUri, "_id=" + id, null);
                }
                cursor.moveToNext();
            }
        }
        if (null != cursor) {
            cursor.close();
        }
    }

    public static void insertMagazines(Context context, int category, String timestamp, List<File> fileList) {
        // Rows are inserted only when the folder Pictures/<timestamp> under the app path exists
        // and the list is non-empty. The pictures themselves are read from each file's own path.
        String dirPath = AppUtil.getMoodLockPath(context, "Pictures/") + File.separator + timestamp + File.separator;
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory() || null == fileList || fileList.size() <= 0) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        List<MagazineItem> items = new ArrayList<MagazineItem>();
        for (int i = 0; i < fileList.size(); i++) {
            MagazineItem item = new MagazineItem();
            final String name = fileList.get(i).getName();
            // The name is cut at the first dot, so "a.b.jpg" is stored as "a".
            item.setName(fileList.get(i).getName().substring(0, name.indexOf(".")));
            item.setSize(fileList.get(i).length() + "");
            item.setLiked(0);
            item.setPath(fileList.get(i).getAbsolutePath());
            item.setCategory(category);
            try {
                // The description holds four tagged fields in a fixed order; the offsets 12, 15,
                // 17 and 14 are the lengths of the tags being skipped. For
                // "<mgzn-title>Sea<mgzn-subtitle>Blue<mgzn-contenturi>x<mgzn-content>Text", the
                // title is "Sea", the cp name "Blue", the content URI "x" and the content "Text".
                String content = JpegMetadataReader.readMetadata(fileList.get(i)).getFirstDirectoryOfType(ExifIFD0Directory.class).getString(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION);
                int titlePos = 12 + content.indexOf("<mgzn-title>");
                int contentPos = content.indexOf("<mgzn-subtitle>");
                item.setTitle(content.substring(titlePos, contentPos));
                int pkgPos = contentPos + 15;
                int contenturiPos = content.indexOf("<mgzn-contenturi>");
                item.setCpName(content.substring(pkgPos, contenturiPos));
                int descPos = contenturiPos + 17;
                int descPos2 = content.indexOf("<mgzn-content>");
                item.setContentUri(content.substring(descPos, descPos2));
                item.setContent(content.substring(descPos2 + 14));
            } catch (Exception e) {
                e.printStackTrace();
                item.setTitle(context.getString(R.string.default_title));
                item.setContent(context.getString(R.string.default_content));
            }

            items.add(item);
        }

        // Every item is parsed before any insert. Width, height, download and package name are
        // never set here, so they are written as MagazineItem returns them by default.
        for (int i = 0; i < items.size(); i++) {
            MagazineItem item = items.get(i);
            ContentValues cv = new ContentValues();
            cv.put("name", item.getName());
            cv.put("mgznpath", item.getPath());
            cv.put("mgznsize", item.getSize());
            cv.put("mgznislike", item.getLiked());
            cv.put("mgznwidth", item.getWidth());
            cv.put("mgznheight", item.getHeight());
            cv.put("mgzntitle", item.getTitle());
            cv.put("mgzncpname", item.getCpName());
            cv.put("mgzndownload", item.getDownload());
            cv.put("mgzncontenturi", item.getContentUri());
            cv.put("mgznpkgname", item.getPkgName());
            cv.put("mgzncontent", item.getContent());
            cv.put("mgzncategory", item.getCategory());
            contentResolver.insert(MagazineContract.picInfoUri, cv);
        }
    }

    /**
     * Decodes the full picture at the item's path, scales and center-crops it to width by height,
     * saves it to thumbPath, and records that path on the item whenever this method returns.
     */
    public static void createThumbnail(MagazineItem item, String thumbPath, int width, int height) {
        Bitmap thumb = null;
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath());
        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size bitmap, so that bitmap
        // must not be used after this call.
        thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        AppUtil.saveBitmap(thumb, thumbPath);

        // The thumbnail is freed once saved; only its file remains.
        if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
        }

        item.setThumbPath(thumbPath);
    }

    /**
     * Inflates a whole gzip payload in memory, 256 bytes at a time, until the end of the stream.
     * Input that is not gzip fails with an IOException from the GZIPInputStream constructor.
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        byte[] b = null;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        final GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = ungzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        ungzip.close();
        b = out.toByteArray();
        return b;
    }
}
