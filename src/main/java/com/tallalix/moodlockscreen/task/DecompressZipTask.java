/*
 * Unpacks the zip archives bundled in the app's assets into a hidden folder on external storage on
 * a background thread, makes a PNG thumbnail for each picture, and records subscriptions and
 * pictures through the content resolver. The constructor creates the folders and works out the
 * thumbnail width. onPreExecute asks TaskStateManager for the RELEASING state, then doInBackground
 * runs decompressZip. That method copies every asset zip to the cache, extracts the last zip as
 * subscription thumbs, then unzips each other zip into its own folder, thumbnails it and inserts
 * rows. A volatile running flag, cleared by cancel or by a refused state, is checked between steps
 * so the work stops early; onPostExecute hands the Boolean result and any error message to the
 * callback.
 */
package com.tallalix.moodlockscreen.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.events.ReleaseState;
import com.tallalix.moodlockscreen.events.TaskStateManager;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.FileOps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class DecompressZipTask extends AsyncTask {
    private ResultCallback<String> callback = null;
    private Context context;
    private String errorMessage;
    private String cachePath;
    private File cacheDir;
    private String rootDir;
    private String picturesDir;

    private Resources resources;
    private float thumbWidth;
    /**
     * Volatile because cancel runs on a different thread from doInBackground, which reads this
     * flag in its loops; onPreExecute also overwrites it with the state manager's answer.
     */
    private volatile boolean running = true;

    public DecompressZipTask(Context context, ResultCallback<String> callback) {
        this.context = context;
        this.callback = callback;

        resources = context.getResources();
        cacheDir = context.getCacheDir();

        // mkdir
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".MoodLockScreen";
        picturesDir = rootDir + File.separator + "Pictures";
        cachePath = rootDir + File.separator + "Cache";

        File file = new File(rootDir);

        // The condition amounts to "not already a directory". mkdir makes one level only, so
        // rootDir must be created before picturesDir and cachePath below it.
        if (file.exists() && !file.isDirectory() || !file.exists()) {
            file.mkdir();
        }

        file = new File(picturesDir);

        if (file.exists() && !file.isDirectory() || !file.exists()) {
            file.mkdir();
        }

        File cacheFile = new File(cachePath);

        if (cacheFile.exists() && !cacheFile.isDirectory() || !cacheFile.exists()) {
            cacheFile.mkdir();
        }

        int subscribe_margin_left_right = (int) context.getResources().getDimension(R.dimen.subscribe_margin_left_right);
        int subscribe_item_margin_left_right = (int) context.getResources().getDimension(R.dimen.subscribe_item_margin_left_right);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The screen width minus the outer margin on both sides and minus the item margin on both
        // sides of three items. For example, 1080 px with margins of 16 and 8 gives 1080 - 32 - 48
        // = 1000, and 1000 / 3 = 333 (integer division). If this is not positive, thumbWidth stays
        // 0 and every thumbnail is later skipped.
        int thumbw = screenWidth - subscribe_margin_left_right * 2 - subscribe_item_margin_left_right * 2 * 3;

        if (thumbw > 0) {
            thumbWidth = thumbw / 3;
        }
    }

    /**
     * Copies one asset into cachePath under the same name, replacing any older copy. Returns null
     * when the asset can't be opened or written, which decompressZip treats as a fatal error.
     */
    private File copyAssetToCache(Context context, String assetName) {
        File dir = null;
        File destFile = null;
        byte[] buff = new byte[1024];

        dir = new File(cachePath + "/" + assetName);

        if (dir.exists()) {
            dir.delete();
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            dir.createNewFile();
            destFile = dir;

            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(destFile);

            int read;
            while ((read = is.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return destFile;
    }

    /**
     * Extracts only entries ending in png, jpg or jpeg (case-insensitive), flattened into path,
     * and returns the files written in entry order. A nested entry uses its second path segment,
     * so "set/pic.jpg" becomes "pic.jpg". Two entries with the same name overwrite one file and
     * appear twice in the list. Clearing running stops the loop and returns the files written so
     * far.
     */
    private List<File> unzipImages(File zipFile, String path) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        Enumeration<?> entries = zf.entries();
        byte[] buff = new byte[1024];

        List<File> displays = new ArrayList<File>();

        while (entries.hasMoreElements() && running) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            if (entry.isDirectory()) {
                continue;
            }

            String[] names;
            String cpImageName;

            names = entry.getName().split("/");

            if (names.length > 1) {
                cpImageName = names[1];
            } else {
                cpImageName = names[0];
            }

            if (!cpImageName.toLowerCase().endsWith("png") && !cpImageName.toLowerCase().endsWith("jpg")
                    && !cpImageName.toLowerCase().endsWith("jpeg")) {
                continue;
            }

            displays.add(new File(path + File.separator + cpImageName));

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path + File.separator + cpImageName));
            BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry));

            int size = 0;

            while ((size = bis.read(buff, 0, buff.length)) != -1) {
                bos.write(buff, 0, size);
            }

            bis.close();
            bos.close();
        }

        zf.close();

        return displays;
    }

    /**
     * Builds one MagazineItem per extracted image, then inserts each into picInfoUri. Nothing is
     * inserted when the picture folder is missing or the list is null or empty, as it is after a
     * failed unzip.
     */
    private void insertMagazines(Context context, int cpcode, String folder, List<File> file) {
        String magazinePath = rootDir + "/" + "Pictures" + "/" + folder + "/";
        File magazineDir = new File(magazinePath);

        if (!(magazineDir.exists() && magazineDir.isDirectory()) || (file == null || file.size() <= 0)) {
            return;
        }

        ContentResolver cr = context.getContentResolver();

        MagazineItem magazine;
        List<MagazineItem> work = new ArrayList<MagazineItem>();

        for (int i = 0; i < file.size(); i++) {
            magazine = new MagazineItem();

            String mImageName = file.get(i).getName();
            // The work name is everything before the first dot, so "sea.view.jpg" gives "sea". The
            // same rule builds the thumbnail name in decompressZip.
            String mWorkName = file.get(i).getName().substring(0, mImageName.indexOf("."));

            magazine.setName(mWorkName);
            magazine.setSize(file.get(i).length() + "");
            magazine.setLiked(0);
            magazine.setPath(file.get(i).getAbsolutePath());
            magazine.setCategory(cpcode);
            // Must match the path_thumb that decompressZip writes, picPath + baseName +
            // "_thumb.png", so the row points at the generated thumbnail.
            magazine.setThumbPath(picturesDir + "/" + folder + "/" + mWorkName + "_thumb" + ".png");

            try {
                // the magazine fields are tagged text in the image description
                String description = JpegMetadataReader.readMetadata(file.get(i)).getFirstDirectoryOfType(ExifIFD0Directory.class).getString(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION);
                // The offsets 12, 15, 17 and 14 are the lengths of the four tags, so each
                // substring starts just past its tag and ends at the next tag; the tags must
                // appear in the order title, subtitle, contenturi, content. For example,
                // "<mgzn-title>Sea<mgzn-subtitle>..." yields the title "Sea". The subtitle text is
                // stored as the CP name.
                int titlePos = description.indexOf("<mgzn-title>");
                int subtitlePos = description.indexOf("<mgzn-subtitle>");

                magazine.setTitle(description.substring(titlePos + 12, subtitlePos));

                int contentUriPos = description.indexOf("<mgzn-contenturi>");
                magazine.setCpName(description.substring(subtitlePos + 15, contentUriPos));

                int contentPos = description.indexOf("<mgzn-content>");
                magazine.setContentUri(description.substring(contentUriPos + 17, contentPos));
                magazine.setContent(description.substring(contentPos + 14));
            } catch (Exception e) {
                e.printStackTrace();
                magazine.setTitle(context.getString(R.string.default_title));
                magazine.setContent(context.getString(R.string.default_content));
            }

            work.add(magazine);
        }

        ContentValues cv;

        // Width, height, download, package name and removed are never set in this class, so these
        // columns get whatever MagazineItem holds by default.
        for (int i = 0; i < work.size(); i++) {
            magazine = work.get(i);
            cv = new ContentValues();

            cv.put("name", magazine.getName());
            cv.put("mgznpath", magazine.getPath());
            cv.put("mgznsize", magazine.getSize());
            cv.put("mgznislike", magazine.getLiked());
            cv.put("mgznwidth", magazine.getWidth());
            cv.put("mgznheight", magazine.getHeight());
            cv.put("mgzntitle", magazine.getTitle());
            cv.put("mgzncpname", magazine.getCpName());
            cv.put("mgzndownload", magazine.getDownload());
            cv.put("mgzncontenturi", magazine.getContentUri());
            cv.put("mgznpkgname", magazine.getPkgName());
            cv.put("mgzncontent", magazine.getContent());
            cv.put("removed", magazine.isRemoved());
            cv.put("thumb_path", magazine.getThumbPath());
            cv.put("mgzncategory", magazine.getCategory());

            cr.insert(MagazineContract.picInfoUri, cv);
        }
    }

    /**
     * Returns true only if every step ran without cancellation; errorMessage is set just on the
     * validation and copy failures. The four resource arrays are matched by index.
     */
    private boolean decompressZip(Context context) {
        if (context == null) {
            errorMessage = "context in DecompressZip is null!";
            return false;
        }

        String[] zipfiles = context.getResources().getStringArray(
                R.array.default_zip_name);

        if (zipfiles == null || zipfiles.length == 0) {
            errorMessage = "Zip file list error!";
            return false;
        }

        int len = zipfiles.length;
        String[] zips = zipfiles;

        int[] cps = context.getResources().getIntArray(
                R.array.default_zip_category);

        // The last zip holds the subscription thumbs and has no category, so for example 4 zips
        // need 3 categories, 4 thumbs and 4 names.
        if (cps == null || cps.length == 0 || len != cps.length + 1) {
            errorMessage = "Zip file and category inconsistent!";
            return false;
        }

        String[] thumb = context.getResources().getStringArray(
                R.array.default_subscribe_thumb);

        if (thumb == null || thumb.length == 0 || len != thumb.length) {
            errorMessage = "Zip file and thumb file inconsistent!";
            return false;
        }

        String[] sortname = context.getResources().getStringArray(
                R.array.default_subscribe_name);

        if (sortname == null || sortname.length == 0 || len != sortname.length) {
            errorMessage = "Zip file and sort name inconsistent!";
            return false;
        }

        String cacheCoolShow = cachePath + "/";
        FileOps.deletePath(cachePath, false);

        // Every zip is copied before any is extracted. A single failed copy aborts the whole run
        // with nothing extracted, leaving the earlier copies in the cache.
        for (String zipfile : zips) {
            File cacheFile = copyAssetToCache(context, zipfile + ".zip");

            if (cacheFile == null) {
                errorMessage = "copy zip file " + zipfile
                        + " from asset to cache failed!";
                return false;
            }
        }

        // the last zip holds the subscription thumbs
        String path = rootDir + "/" + "Thumbs";
        // The thumbs zip is extracted into rootDir/Thumbs, which is recreated empty first.
        // Extraction errors are only logged, and the zip is deleted either way.
        File zip = new File(cacheCoolShow + zips[zips.length - 1] + ".zip");

        if (zip.exists() && running) {
            File thumbPath = new File(path);

            if (thumbPath.exists()) {
                FileOps.deletePath(path, true);
            }

            thumbPath.mkdir();

            try {
                unzipImages(zip, path);
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            zip.delete();
        }

        // Stops one short of the end to skip the thumbs zip; cps[i], sortname[i] and thumb[i] all
        // pair with zips[i].
        for (int i = 0; i < zips.length - 1; i++) {
            String sort = zips[i];
            int code = cps[i];

            if (!running) {
                return false;
            }

            File zipFile = new File(cacheCoolShow + sort + ".zip");
            if (!zipFile.exists()) {
                errorMessage = "Build-in zip file " + sort + " not found!";
                return false;
            }

            String picPath = picturesDir + "/" + sort;
            File magazinePath = new File(picPath);

            // An existing folder keeps its contents. insertMagazines checks that this folder
            // exists before inserting.
            magazinePath.mkdir();

            List<File> displayImages = null;
            try {
                displayImages = unzipImages(zipFile, picPath);
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If unzipping threw, displayImages is null, so no thumbnails are made, yet the
            // subscription row below is still inserted.
            if (displayImages != null && !displayImages.isEmpty() && running) {
                for (int j = 0; j < displayImages.size() && running; j++) {
                    File imgFile = displayImages.get(j);
                    String fileName = imgFile.getName();

                    String baseName = fileName.substring(0, fileName.indexOf("."));
                    String path_thumb = picPath + "/" + baseName + "_thumb" + ".png";

                    // create thumb for magazine
                    try {
                        Bitmap bitmap = null;
                        float width = thumbWidth;

                        if (imgFile == null || width <= 0 || path_thumb == null) {
                            continue;
                        }

                        // create bitmap based on width
                        BitmapFactory.Options opts = new BitmapFactory.Options();

                        // This decode reads only the size into outWidth/outHeight and returns no
                        // bitmap; the flag must be reset before the real decode.
                        opts.inJustDecodeBounds = true;
                        bitmap = BitmapFactory
                                .decodeFile(imgFile.getAbsolutePath(), opts);
                        opts.inJustDecodeBounds = false;

                        int bw = opts.outWidth;
                        int bh = opts.outHeight;
                        // Keeps the aspect ratio at the thumbnail width. With width 333, a
                        // 4000x3000 image is landscape, so sampleSize = (int)(4000 / 333) = 12. A
                        // 3000x4000 image gives height 444 and sampleSize = (int)(4000 / 444) = 9.
                        // A square image matches neither branch and keeps 1.
                        float height = width * bh / bw;
                        int sampleSize = 1;

                        if (bw > bh && bw > width) {
                            sampleSize = (int) (bw / width);
                        } else if (bw < bh && bh > height) {
                            sampleSize = (int) (bh / height);
                        }

                        // Keeps inSampleSize at least 1 whatever the division gives.
                        if (sampleSize <= 0) {
                            sampleSize = 1;
                        }

                        opts.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);

                        // Null when the file can't be decoded; that picture then gets no thumbnail
                        // but is still inserted later.
                        if (bitmap == null) {
                            continue;
                        }

                        // cache file path
                        File file = new File(path_thumb);

                        if (file.exists()) {
                            file.delete();
                        }

                        file.createNewFile();

                        // put bitmap into file cache
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(file));

                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                        try {
                            bos.flush();
                            bos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        // Frees the pixel memory at once, since the loop decodes many images in a
                        // row.
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Rows are inserted only while running. After cancel, this zip is still deleted and
            // the next pass returns false.
            if (running) {
                ContentValues values = new ContentValues();

                values.put("code", code);
                values.put("name", sortname[i]);
                if (thumb != null && thumb.length > i) {
                    // downloadurl holds the local path of the extracted thumb in rootDir/Thumbs,
                    // not a web address.
                    values.put("downloadurl", path + "/" + thumb[i]);
                }
                values.put("selector", 1);
                values.put("version", 0);
                values.put("new_updated", 1);

                context.getContentResolver().insert(MagazineContract.subscribeUri, values);

                // Passes the field context; doInBackground passes that same field in as the
                // parameter, so both name one object.
                insertMagazines(this.context, code, sort, displayImages);
            }

            zipFile.delete();
        }

        // Adds one more subscription for the last name and thumb, with the fixed code 1 and no
        // new_updated flag. No pictures are inserted for it.
        if (running) {
            ContentValues values = new ContentValues();

            values.put("code", 1);
            values.put("name", sortname[sortname.length - 1]);
            if (thumb != null) {
                values.put("downloadurl", path + "/" + thumb[thumb.length - 1]);
            }
            values.put("selector", 1);
            values.put("version", 0);

            context.getContentResolver().insert(MagazineContract.subscribeUri, values);
        }

        // A cancel during the final insert still makes the result false.
        return running;
    }

    /**
     * Does not stop the AsyncTask itself. It drops the callback so no result is reported, and
     * clears running, which the loops poll between files and entries.
     */
    public final void cancel() {
        this.callback = null;

        running = false;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // running is false here when onPreExecute was refused the release state or cancel came
        // first, so the task ends with false and does no work.
        if (!running) {
            return false;
        }

        return decompressZip(context);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast holds.
        super.onPostExecute((Boolean) result);
        if (this.callback != null) {
            this.callback.onResult((Boolean) result, errorMessage);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground. A false answer from trySetReleaseState
        // leaves running false, so the background work is skipped.
        running = TaskStateManager.getInstance().trySetReleaseState(
                ReleaseState.RELEASING);
    }
}
