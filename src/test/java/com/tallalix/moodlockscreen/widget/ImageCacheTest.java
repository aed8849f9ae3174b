/*
 * Checks that ImageCache.loadImage first shows the placeholder resource and then the decoded file,
 * and that a second load of the same file is answered from memory without waiting. The test writes
 * a 40 by 30 PNG into the cache directory and prepares the cache with init and prepare. It then
 * polls the main looper until the view holds a bitmap not built from a resource. @Config swaps in
 * the plain Application class, so the app's own application class does not run.
 */
package com.tallalix.moodlockscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tallalix.moodlockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    @Test
    public void pictureFileIsShownAfterThePlaceholder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "preview.png");
        // A 40 by 30 image gives distinct sizes, so the checks confirm the shown bitmap is this
        // file and not the placeholder.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Both are called before getInstance, in this order, because the cache is used straight
        // afterwards.
        ImageCache.init();
        ImageCache.prepare();
        ImageView view = new ImageView(app);

        ImageCache.getInstance(app).loadImage(view, R.drawable.loading_pic_big,
                new FileBitmapSource(picture.getPath(), picture.getPath()));
        // The placeholder is set synchronously, inside the loadImage call.
        assertEquals(R.drawable.loading_pic_big, shadowOf(view.getDrawable()).getCreatedFromResId());

        // Polls for up to 10 seconds. Idling the looper delivers the posted result, and the short
        // sleep gives the background decode time to run.
        long end = System.currentTimeMillis() + 10000;
        // getCreatedFromResId returns -1 for a drawable not created from a resource, which
        // separates the decoded bitmap from the placeholder.
        while (!(view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the deadline passes with the placeholder still shown, this cast fails the test.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // a second view of the same picture gets it from memory at once
        ImageView again = new ImageView(app);
        ImageCache.getInstance(app).loadImage(again, R.drawable.loading_pic_big,
                new FileBitmapSource(picture.getPath(), picture.getPath()));
        // Checked straight after the call with no idling, so the bitmap had to come from memory.
        assertNotNull(((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(40, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }
}
