/*
 * Checks LockscreenControlView as set up by LockscreenActivity. It covers the default picture,
 * paging, liking and removing pictures, the unlocking swipe and its broadcasts, the battery and
 * SIM line, cleanup of its own window, and closing on the release broadcast. Before each test,
 * setUp reports OpenGL ES 2.0, grants storage writing and mounts storage. magazine() adds
 * subscribe rows for codes 1 and 2, writes two tagged JPEGs into the nature folder and registers
 * them through MagazineUtils.insertMagazines. The open helper sets up the activity and idles the
 * main looper before it returns the control view.
 */
package com.tallalix.moodlockscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tallalix.moodlockscreen.LockscreenActivity;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.MagazineUtils;

import com.tallalix.moodlockscreen.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockscreenControlViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 reports OpenGL ES 2.0 to the ActivityManager shadow before any lock screen is
        // built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Two pictures of category 2, subscribed beside the favourites (code 1). */
    private void magazine() throws Exception {
        for (int code = 1; code <= 2; code++) {
            ContentValues values = new ContentValues();
            values.put("code", code);
            // Both rows get selector 1, so favourites and category 2 are switched on.
            values.put("selector", 1);
            app.getContentResolver().insert(MagazineContract.subscribeUri, values);
        }
        // Pictures go into a "nature" folder under the path getMoodLockPath gives for "Pictures/".
        File dir = new File(AppUtil.getMoodLockPath(app, "Pictures/"), "nature");
        dir.mkdirs();
        List<File> files = new ArrayList<File>();
        for (String name : new String[]{"forest", "river"}) {
            File file = new File(dir, name + ".jpg");
            // The text after each tag gives the title and content. For "forest" they are "forest
            // title" and "forest text", which the tests compare against.
            Files.write(file.toPath(), StandInServer.jpeg(Color.GREEN, "<mgzn-title>" + name + " title<mgzn-subtitle>Mood"
                    + "<mgzn-contenturi><mgzn-content>" + name + " text"));
            files.add(file);
        }
        // Registers both files under code 2 and the folder name, so the lock screen can find them.
        MagazineUtils.insertMagazines(app, 2, "nature", files);
    }

    private LockscreenControlView open(ActivityController<LockscreenActivity> controller) {
        controller.setup();
        // Runs work posted during setup, so the first picture and its texts are shown before the
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (LockscreenControlView) controller.get().findViewById(R.id.controlView);
    }

    @Test
    public void opensOnTheDefaultPictureWithNoMagazine() {
        LockscreenControlView view = open(Robolectric.buildActivity(LockscreenActivity.class));
        assertEquals(app.getString(R.string.default_title), view.titleView.getText().toString());
        // With no magazine there is nothing to page to, so next is disabled.
        assertFalse(view.nextButton.isEnabled());
    }

    @Test
    public void opensOnThePictureAndPagesLikesAndRemoves() throws Exception {
        magazine();
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class);
        LockscreenControlView view = open(controller);
        // The forest file was inserted first, and it opens the rotation.
        assertEquals("forest title", view.titleView.getText().toString());
        assertEquals("forest text", view.contentView.getText().toString());

        view.nextButton.performClick();
        assertEquals("river title", view.titleView.getText().toString());
        view.previousButton.performClick();
        assertEquals("forest title", view.titleView.getText().toString());

        view.likeButton.performClick();
        // Liking sets the mgznislike column to 1 for the forest row in the picture table.
        assertEquals(1, Host.intColumn(app, MagazineContract.picInfoUri, "mgznislike", "mgzntitle = ?", "forest title"));

        view.removeButton.performClick();
        // Removing asks first. Nothing changes until the dialog's positive button is pressed.
        TallalixDialog dialog = (TallalixDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positive).performClick();
        // Confirming sets removed to 1 for forest and moves on to river.
        assertEquals(1, Host.intColumn(app, MagazineContract.picInfoUri, "removed", "mgzntitle = ?", "forest title"));
        assertEquals("river title", view.titleView.getText().toString());
        // the removed picture is out of the rotation
        view.nextButton.performClick();
        assertEquals("river title", view.titleView.getText().toString());
        // with the last picture removed, the default title shows
        view.removeButton.performClick();
        ((TallalixDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive).performClick();
        // The fallback to the default picture is posted, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.default_title), view.titleView.getText().toString());
    }

    @Test
    public void swipeUnlocksAndAsksForAnUpdateCheck() {
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class);
        LockscreenControlView view = open(controller);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from x 60 to 200 at y 200, 140 pixels in all, with every event at the
        // same time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
        // The finish is not done during the touch handling, so the activity is still open after
        // ACTION_UP.
        assertFalse(controller.get().isFinishing());
        // One second of main-looper time lets the delayed unlock run and send its broadcasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(controller.get().isFinishing());
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains("com.tallalix.moodlockscreen.action.releaselockscreen"));
        assertTrue(sent.contains("com.tallalix.checkUpdate"));
    }

    @Test
    public void statusLineShowsBatteryAndSim() {
        LockscreenControlView view = open(Robolectric.buildActivity(LockscreenActivity.class));
        // Before a subscriber id is set, the line shows the sim_info_ed text.
        assertEquals(app.getString(R.string.sim_info_ed), view.simInfo.getText().toString());
        // The subscriber id takes effect only when the SIM_STATE_CHANGED broadcast makes the view
        // read it again.
        shadowOf(view.telephonyManager).setSubscriberId("460011234567890");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 40);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        // Level 40 of scale 50 is 80 percent, and plugged value 1 adds " +", giving "80% +".
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 1);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80% +", view.batteryView.getText().toString());
        assertEquals(app.getString(R.string.sim_info_cu), view.simInfo.getText().toString());
    }

    @Test
    public void aLockScreenInItsOwnWindowTakesItOutWhenDestroyed() {
        // The model is set before the activity is built, so the lock screen takes the path that
        // adds it to a window of its own.
        ShadowBuild.setModel("HUAWEI P6-C00");
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class);
        open(controller);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        controller.pause().stop().destroy();
        for (android.view.View window : windows.getViews()) {
            // After destroy, none of the views left in the window manager may still contain the
            // control view.
            assertEquals(null, window.findViewById(R.id.controlView));
        }
    }

    @Test
    public void releaseFromACallClosesIt() {
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class);
        open(controller);
        // The same release action the swipe sends, broadcast on its own, has to close the lock
        // screen.
        app.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.releaselockscreen"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
