/*
 * Lock-screen view that hosts a GL surface in a frame layout, renders the current wallpaper
 * through a GPUImage, and turns horizontal touch drags into filter slide effects. queryWallpaper
 * picks the current, next or previous picture from a content provider, skipping rows marked
 * removed and files missing on disk; it then stores the picture's path in settings and starts
 * loading it. handleTouch tracks the drag's origin and direction and forwards the offset to the
 * filter on each move, checkSlideUnlock judges the drag on release, and animateSlide plays the
 * closing animation. All three share the filter field, so nothing slides until setFilter is
 * called.
 */
package com.tallalix.moodlockscreen.gl;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.update.MagazineItem;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GPUImageView extends FrameLayout {
    private GLSurfaceView glView;

    private GPUImage gpuImage;

    /**
     * 0 means no fixed aspect ratio, and onMeasure then passes the specs through unchanged.
     */
    private float aspectRatio = 0;

    public GPUImageSize listener = null;

    public GPUImageView(Context context) {
        super(context);
        // The surface is added as the only child and then configured by GPUImage, which installs
        // its renderer on it.
        this.glView = new GPUImageSurface(this, context);
        addView(this.glView);
        this.gpuImage = new GPUImage(context);
        this.gpuImage.setGLSurfaceView(this.glView);
        this.handler = new Handler();
    }

    /**
     * X of the last down event; drags are measured from it.
     */
    float startX = 0;

    /**
     * The side of startX the finger is on: Left when x is below startX. It is reset to None when
     * the touch ends.
     */
    SlideDirection direction = SlideDirection.None;

    private float previousX;

    /**
     * Direction of the latest single move step, compared with direction to spot a drag that turned
     * back.
     */
    private SlideDirection lastDirection;

    private ValueAnimator animator = null;

    private boolean slideEnabled = false;

    Handler handler = null;

    /**
     * Distance still to cover when the animation starts: x itself after a leftward last step, or
     * width minus |x| after a rightward one.
     */
    float offsetX = 0;

    /**
     * Returns null when no row is usable, and then also clears the stored current name. Otherwise
     * the item's path becomes the stored current name and its file is loaded into the GPUImage.
     * isNext and isPrevious move one usable row away from the stored picture; with both false, the
     * stored picture itself is returned if it is still usable.
     */
    public final MagazineItem queryWallpaper(Context context, boolean isNext, boolean isPrevious) {
        MagazineItem magazineItem = null;

        Cursor picSubCursor = context.getContentResolver().query(MagazineContract.subscribeUri,
                new String[]{"code"}, "selector = 1", null,
                "code ASC");
        // Builds a comma list of the subscribed category codes, e.g. codes 3, 5 and 8 give
        // "3,5,8".
        StringBuilder selectArgs = new StringBuilder("");
        if (picSubCursor != null && picSubCursor.getCount() > 0) {
            picSubCursor.moveToFirst();
            for (; !picSubCursor.isAfterLast(); picSubCursor.moveToNext()) {
                selectArgs.append(
                        String.valueOf(picSubCursor.getInt(
                                picSubCursor.getColumnIndexOrThrow("code"))));
                if (!picSubCursor.isLast()) {
                    selectArgs.append(",");
                }
            }
        }
        if (picSubCursor != null) {
            picSubCursor.close();
        }

        String codes = selectArgs.toString();

        // A category filter is used only with two or more codes, and it drops the first code:
        // "3,5,8" gives "mgzncategory in (5,8) or mgznislike=1". A single code, or none, selects
        // only liked pictures.
        String selectId = codes.contains(",") ?
                "mgzncategory in (" + codes.substring(codes.indexOf(",") + 1) + ") or " + "mgznislike=1" :
                "mgznislike=1";

        Cursor picInfoCursor = context.getContentResolver().query(MagazineContract.picInfoUri,
                MagazineContract.picInfoColumns, selectId, null,
                "mgzncategory ASC,_id ASC");
        int checkCnt = 0;
        // checkCnt starts as the row count and later counts down the rows whose file is missing.
        if (picInfoCursor != null && (checkCnt = picInfoCursor.getCount()) > 0) {
            Log.i("LockTrace", "cursorCnt:" + checkCnt);
            MagazineItem tImagesEntity = new MagazineItem();
            String curName = SettingsPrefs.getCurrentMagazineName();
            int count = 0;
            Log.i("LockTrace", "curName:" + curName);
            if (curName != null) {
                int stat = 0;
                picInfoCursor.moveToFirst();
                // Looks for the row whose path equals the stored name. If the last row passes
                // without a match, stat reaches checkCnt and the cursor goes back to the first
                // row.
                for (; !picInfoCursor.isAfterLast(); picInfoCursor.moveToNext()) {
                    stat++;
                    if (picInfoCursor.getString(
                            picInfoCursor.getColumnIndexOrThrow("mgznpath"))
                            .equals(curName)) {
                        // Steps forward one row, wrapping from last to first, then keeps stepping
                        // past removed rows. Once it has stepped as many times as there are rows,
                        // count ends the search with null.
                        if (isNext) {
                            if (picInfoCursor.isLast()) {
                                picInfoCursor.moveToFirst();
                            } else {
                                picInfoCursor.moveToNext();
                            }
                            while (picInfoCursor.getInt(
                                    picInfoCursor.getColumnIndexOrThrow("removed")) == 1) {
                                count++;
                                if (picInfoCursor.isLast()) {
                                    picInfoCursor.moveToFirst();
                                } else {
                                    picInfoCursor.moveToNext();
                                }
                                // A one-row cursor is both first and last, so the loop stops there
                                // instead of wrapping onto the same row forever.
                                if (picInfoCursor.isLast() && picInfoCursor.isFirst()) {
                                    break;
                                }
                                if (count == picInfoCursor.getCount()) {
                                    picInfoCursor.close();
                                    return null;
                                }
                            }
                        }
                        // The same walk runs backwards, wrapping from first to last. If both flags
                        // are set, this runs after the forward step and starts from where that
                        // step ended.
                        if (isPrevious) {
                            if (picInfoCursor.isFirst()) {
                                picInfoCursor.moveToLast();
                            } else {
                                picInfoCursor.moveToPrevious();
                            }
                            count = 0;
                            while (picInfoCursor.getInt(
                                    picInfoCursor.getColumnIndexOrThrow("removed")) == 1) {
                                count++;
                                if (picInfoCursor.isFirst()) {
                                    picInfoCursor.moveToLast();
                                } else {
                                    picInfoCursor.moveToPrevious();
                                }
                                if (picInfoCursor.isLast() && picInfoCursor.isFirst()) {
                                    break;
                                }
                                if (count == picInfoCursor.getCount()) {
                                    picInfoCursor.close();
                                    return null;
                                }
                            }
                        }
                        break;
                    }
                    if (stat == checkCnt) {
                        picInfoCursor.moveToFirst();
                        break;
                    }
                }
            } else {
                picInfoCursor.moveToFirst();
            }

            // Whatever row was chosen, removed rows are skipped forward once more, so a removed
            // start row, or the first row reached without a match, still yields a usable row.
            count = 0;
            while (picInfoCursor.getInt(
                    picInfoCursor.getColumnIndexOrThrow("removed"))
                    == 1) {
                count++;
                if (picInfoCursor.isLast()) {
                    picInfoCursor.moveToFirst();
                } else {
                    picInfoCursor.moveToNext();
                }
                if (picInfoCursor.isLast() && picInfoCursor.isFirst()) {
                    break;
                }
                if (count == picInfoCursor.getCount()) {
                    picInfoCursor.close();
                    return null;
                }
            }
            // The file check below walks at most one full lap from this position and subtracts one
            // from checkCnt for each row whose file is missing.
            int position = picInfoCursor.getPosition();
            checkCnt = picInfoCursor.getCount();
            Log.i("LockTrace",
                    "pic exists:" + picInfoCursor.getString(
                            picInfoCursor.getColumnIndexOrThrow("mgznpath")));
            ArrayList<Integer> lackPicCate = new ArrayList<Integer>();
            String picPath;
            // E.g. with 4 rows where the files of the first two checked rows are missing, the loop
            // stops on the third with checkCnt 2. If all four files are missing, it comes back to
            // position with checkCnt 0.
            do {
                picPath = picInfoCursor.getString(
                        picInfoCursor.getColumnIndexOrThrow("mgznpath"));
                if (new File(picPath).exists()) {
                    Log.i("LockTrace",
                            "pic exists:" + new File(
                                    picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow(
                                            "mgznpath"))).exists());
                    break;
                }
                int category = picInfoCursor.getInt(
                        picInfoCursor.getColumnIndexOrThrow("mgzncategory"));
                Log.i("LockTrace", "not found pic cate:" + category + ",path:" + picPath);
                // Consecutive missing rows of the same category add that category only once, e.g.
                // categories 2, 2, 5 give [2, 5].
                if (lackPicCate.size() == 0 ||
                        lackPicCate.get(lackPicCate.size() - 1) != category) {
                    lackPicCate.add(category);
                }
                checkCnt--;
                if (picInfoCursor.isLast()) {
                    picInfoCursor.moveToFirst();
                } else {
                    picInfoCursor.moveToNext();
                }
            } while (picInfoCursor.getPosition() != position);
            // A checkCnt of 0 means every file in the lap was missing, so no item is built and the
            // stored name is cleared.
            if (checkCnt > 0) {
                tImagesEntity.setItemId(picInfoCursor.getInt(picInfoCursor.getColumnIndexOrThrow("_id")));
                tImagesEntity.setName(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("name")));
                tImagesEntity.setPath(picPath);
                tImagesEntity.setSize(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgznsize")));
                tImagesEntity
                        .setWidth(picInfoCursor.getInt(picInfoCursor.getColumnIndexOrThrow("mgznwidth")));
                tImagesEntity
                        .setHeight(picInfoCursor.getInt(picInfoCursor.getColumnIndexOrThrow("mgznheight")));
                tImagesEntity
                        .setLiked(picInfoCursor.getInt(picInfoCursor.getColumnIndexOrThrow("mgznislike")));
                tImagesEntity
                        .setTitle(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgzntitle")));
                tImagesEntity
                        .setCpName(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgzncpname")));
                tImagesEntity
                        .setDownload(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgzndownload")));
                tImagesEntity
                        .setContentUri(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgzncontenturi")));
                tImagesEntity
                        .setPkgName(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgznpkgname")));
                tImagesEntity
                        .setContent(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("mgzncontent")));
                tImagesEntity
                        .setThumbPath(picInfoCursor.getString(picInfoCursor.getColumnIndexOrThrow("thumb_path")));
                tImagesEntity.setRemoved(picInfoCursor.getInt(
                        picInfoCursor.getColumnIndexOrThrow("removed")) == 1);
                SettingsPrefs.setCurrentMagazineName(tImagesEntity.getPath());
                // selected is false exactly when checkCnt is 1, e.g. 3 rows of which 2 had missing
                // files.
                if (checkCnt == 1) {
                    tImagesEntity.setSelected(false);
                } else {
                    tImagesEntity.setSelected(true);
                }
                Log.i("LockTrace", "favourite:" + tImagesEntity.getLiked());
                magazineItem = tImagesEntity;
            } else {
                SettingsPrefs.setCurrentMagazineName(null);
            }
        } else {
            SettingsPrefs.setCurrentMagazineName(null);
        }
        if (picInfoCursor != null) {
            picInfoCursor.close();
        }
        if (magazineItem != null) {
            // The load is handed to GPUImage's one-thread executor, so file loads queue up one
            // after another.
            gpuImage.loadImage(new File(magazineItem.getPath()));
            Log.i("LockTrace", "path:" + magazineItem.getPath() + ",favourite:" + magazineItem.getLiked());
        }
        return magazineItem;
    }

    /**
     * Starts a load task for the default drawable from the given resources into the GPUImage.
     */
    public final void setGLSurfaceView(Resources resources) {
        gpuImage.loadImage(resources);
    }

    public final void setImage(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Does nothing without a filter. Otherwise it plays a 300 ms linear animation from 0.4 to 1.0,
     * reporting each value through GPUImageSwipeListener with the release x and passing the
     * runnable to PostEndActionListener. offsetX is the distance still to cover: with width 1080
     * and release x 300 after a rightward last step, it is 780.
     */
    public final void animateSlide(MotionEvent motionEvent, int width, Runnable runnable) {
        final float f = motionEvent.getX();
        motionEvent.getY();
        if (f - this.startX < 0.0f) {
            this.direction = SlideDirection.Left;
        } else {
            this.direction = SlideDirection.Right;
        }
        if (this.filter != null) {
            this.filter.onSetBoolean(false);
            this.filter.onSetInteger(2);
            if (this.lastDirection == SlideDirection.Left) {
                this.offsetX = f;
            } else if (this.lastDirection == SlideDirection.Right) {
                this.offsetX = width - Math.abs(f);
            }
            this.animator = new ValueAnimator();
            this.animator.setTarget(null);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.addUpdateListener(new GPUImageSwipeListener(this, f, (byte) 0));
            this.animator.addListener(new PostEndActionListener(this, runnable));
            this.animator.setFloatValues(0.4f, 1.0f);
            this.animator.setDuration(300);
            this.animator.start();
        }

    }

    /**
     * The filter is kept here because the touch handlers call it directly, and it is also handed
     * to GPUImage so the renderer draws with it.
     */
    public final void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        this.gpuImage.setFilter(this.filter);
        this.glView.requestRender();
    }

    public final void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    GPUImageFilter filter;

    private float slideOffset = 0;

    /**
     * True means the latest move step went back toward startX; checkSlideUnlock then refuses to
     * unlock.
     */
    private boolean slideUnlocked = false;

    public final boolean isSlideUnlocked() {
        return this.slideUnlocked;
    }

    /**
     * Ignores all touches while the slide animation runs, and returns true in every case, so the
     * event is always consumed.
     */
    public final boolean handleTouch(MotionEvent touchEvent) {
        boolean turnedBack = false;
        if (this.animator == null || !this.animator.isRunning()) {
            float f = touchEvent.getX();
                switch (touchEvent.getAction()) {
                default:
                    break;
                // A new touch resets the origin and the turned-back flag.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.startX = f;
                    this.previousX = f;
                    this.slideUnlocked = false;
                    break;
                // On release, the filter is sent the side opposite to the drag with value 0, then
                // direction resets to None.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    if (this.filter != null) {
                        this.filter.onSlide(this.direction == SlideDirection.Left ?
                                SlideDirection.Right : SlideDirection.Left, 0.0f);
                        this.glView.requestRender();
                    }
                    this.direction = SlideDirection.None;
                    break;
                // E.g. with startX 500, x 420 sets direction Left and sends offset -80. If the
                // previous x was 400, this step went right, so slideUnlocked becomes true.
                case MotionEvent.ACTION_MOVE:
                    if (f - this.startX < 0.0F) {
                        this.direction = SlideDirection.Left;
                    } else {
                        this.direction = SlideDirection.Right;
                    }
                    if (this.filter != null) {
                        this.filter.onSetBoolean(false);
                        this.filter.onSlide(this.direction, f - this.startX);
                        this.filter.onSetInteger(2);
                        this.glView.requestRender();
                    }
                    if (f - this.previousX < 0.0F) {
                        this.lastDirection = SlideDirection.Left;
                    } else {
                        this.lastDirection = SlideDirection.Right;
                    }
                    if (this.lastDirection != this.direction) {
                        turnedBack = true;
                    }
                    this.slideUnlocked = turnedBack;
                    this.previousX = f;
                    break;
            }

        }
        return true;
    }

    /**
     * Unlocks only when the drag has not turned back, spans at least 50 px from startX, and is not
     * a leftward drag from the left third or a rightward drag from the right third. E.g. with
     * width 1080, a left drag starting at x 300 (below 360) fails, while one from 600 to 500
     * passes.
     */
    public final boolean checkSlideUnlock(MotionEvent touchEvent, int width) {
        float f = touchEvent.getX();
        boolean unlock = false;
        if (!this.slideUnlocked &&
                !(Math.abs(f - this.startX) < 50.0F) &&
                (this.lastDirection != SlideDirection.Left || !(this.startX < width / 3)) &&
                (this.lastDirection != SlideDirection.Right || !(this.startX > width * 2 / 3))) {
            unlock = true;
        }
        Log.i("LockTrace", "isSlideUnlock:" + unlock);
        return unlock;
    }

    public final Bitmap getBitmap() {
        return this.gpuImage != null ? this.gpuImage.getBitmap() : null;
    }


    public final void requestRender() {
        this.glView.requestRender();
    }

    /**
     * Forwards the lifecycle to the GL surface, which needs it to pause and resume its render
     * thread.
     */
    public final void onPause() {
        this.glView.onPause();
    }

    public final void onResume() {
        this.glView.onResume();
    }

    /**
     * Only stops GPUImage's file loader thread.
     */
    public final void destroy() {
        if (this.gpuImage != null) {
            this.gpuImage.destroy();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the set ratio inside the given sizes, whatever their mode. E.g.
        // ratio 0.5 in 1080 by 1920: the width gives a height of 2160, which is too tall, so the
        // width becomes 960 and the height stays 1920.
        if (this.aspectRatio != 0.0F) {
            int i = MeasureSpec.getSize(widthMeasureSpec);
            int j = MeasureSpec.getSize(heightMeasureSpec);
            float f1 = i / this.aspectRatio;
            float f2 = j * this.aspectRatio;
            if (f1 < j) {
                j = Math.round(f1);
            } else {
                i = Math.round(f2);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(i, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(j, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
