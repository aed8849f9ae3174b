/*
 * Checks the launcher grid of SubscribeActivity on a first start and after it. The areas covered
 * are the tutorial, switching categories on and off, starting and stopping the lock service, the
 * update button and opening categories. setUp takes a server from Host.device, and tearDown stops
 * it so no server outlives its test. firstStart builds the launcher and waits until three cells
 * are laid out. It is public and static, so SettingsScreensTest can reuse the same start-up.
 * Category state is checked in the subscribe table through Host.intColumn, and in the wallpaper
 * that GPUImageView.queryWallpaper picks.
 */
package com.tallalix.moodlockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.service.LockscreenService;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and stopped in tearDown, so each test runs against its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.device(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher on a first start, after the built-in magazines are in the grid. */
    public static SubscribeActivity firstStart() throws InterruptedException {
        // setup() only starts the load. The cells appear later, so the grid is polled through
        // Host.idleUntil instead of being read at once.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Three children means the Favourites, Nature and City cells are all laid out, so cellName
        // can read positions 0 to 2.
        Host.idleUntil(() -> activity.gridView.getChildCount() == 3);
        return activity;
    }

    static String cellName(SubscribeActivity activity, int position) {
        // Reads a laid-out child, so it works only for positions that are already on screen in the
        // grid.
        return ((TextView) activity.gridView.getChildAt(position).findViewById(R.id.subcribe_grid_name)).getText().toString();
    }

    @Test
    public void firstStartShowsTheBuiltInCategoriesAndTheTutorial() throws Exception {
        SubscribeActivity activity = firstStart();
        assertEquals("Favourites", cellName(activity, 0));
        assertEquals("Nature", cellName(activity, 1));
        assertEquals("City", cellName(activity, 2));
        // Item 1 is Nature. After a first start its download URL names a local file that exists.
        assertTrue(new File(activity.sortList.getItems().get(1).getDownloadUrl()).exists());
        assertEquals(View.VISIBLE, activity.tutorialLayout.getVisibility());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.tutorialPager)).setCurrentItem(2);
        // Lets the pager move to page 2 before configSysLock on that page is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // One click hides the tutorial, starts LockscreenService, opens the system lock settings
        // and stores the service state as on.
        activity.findViewById(R.id.configSysLock).performClick();
        assertEquals(View.GONE, activity.tutorialLayout.getVisibility());
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.ChooseLockGeneric", settings.getComponent().getClassName());
        assertTrue(SettingsPrefs.isLockscreenServiceState());
    }

    @Test
    public void switchingACategoryOffAndOnIsStoredAndFollowedByTheLockScreen() throws Exception {
        SubscribeActivity activity = firstStart();
        // a cell the favourites used gets its switch back for another category
        android.widget.ListAdapter cells = activity.gridView.getAdapter();
        // The inner call builds the favourites cell for position 0, and the outer call reuses it
        // as convertView for position 1, the way a grid recycles views.
        View reused = cells.getView(1, cells.getView(0, null, activity.gridView), activity.gridView);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.switch_btn).getVisibility());
        // The switch of the Nature cell, whose subscribe code is 2.
        View natureSwitch = activity.gridView.getChildAt(1).findViewById(R.id.switch_button_lay);
        natureSwitch.performClick();
        // Gives the switch one second of main-looper time, so its write reaches the subscribe
        // table before the query.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Switching Nature off sets its selector to 0. City, code 3, keeps selector 1.
        assertEquals(0, Host.intColumn(app, com.tallalix.moodlockscreen.data.MagazineContract.subscribeUri, "selector", "code = ?", 2));
        assertEquals(1, Host.intColumn(app, com.tallalix.moodlockscreen.data.MagazineContract.subscribeUri, "selector", "code = ?", 3));
        android.content.pm.ConfigurationInfo gles2 = new android.content.pm.ConfigurationInfo();
        // reqGlEsVersion 0x20000 reports OpenGL ES 2.0 to the ActivityManager before the
        // GPUImageView is built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        com.tallalix.moodlockscreen.gl.GPUImageView picture = new com.tallalix.moodlockscreen.gl.GPUImageView(app);
        // Each of three wallpaper queries has to return a picture from the city folder while
        // Nature is off.
        for (int i = 0; i < 3; i++) {
            assertTrue(picture.queryWallpaper(app, true, false).getPath().contains("/city/"));
        }

        natureSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A second click on the same switch puts Nature's selector back to 1.
        assertEquals(1, Host.intColumn(app, com.tallalix.moodlockscreen.data.MagazineContract.subscribeUri, "selector", "code = ?", 2));
    }

    @Test
    public void startAndStopTheLock() throws Exception {
        // Both preferences are set before firstStart, so the launcher is built with the lock
        // turned off.
        SettingsPrefs.clearFirstStart();
        SettingsPrefs.setLockscreenServiceState(false);
        SubscribeActivity activity = firstStart();
        // Starting queues LockscreenService and swaps the start button for the stop button.
        activity.startButton.performClick();
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        // the boot receiver reads the lock the launcher turned on
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver starts the service again because the stored state is on. That start is
        // the next one in the queue.
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the host reports the service as running
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        // The ActivityManager shadow reports LockscreenService as running, so the stop button goes
        // through the confirmation dialog.
        running.service = new android.content.ComponentName(app, LockscreenService.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        activity.stopButton.performClick();
        assertTrue(activity.stopDialog.isShowing());
        activity.stopDialog.findViewById(R.id.positive).performClick();
        // Confirming stops the service, stores the state as off and shows the start button again.
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(!SettingsPrefs.isLockscreenServiceState());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.<android.app.ActivityManager.RunningServiceInfo>emptyList());
        // With no running service reported and the queue cleared, a null result below shows that
        // the boot receiver started nothing while the state is off.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());

        // a stop while the host runs no service turns the lock off at once
        activity.startButton.performClick();
        // The running-service list is still empty here, so the state is expected to be off
        // straight after the click, with no dialog to confirm.
        activity.stopButton.performClick();
        assertTrue(!SettingsPrefs.isLockscreenServiceState());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void updateButtonOpensTheUpdateScreenOrTellsWhy() throws Exception {
        SettingsPrefs.clearFirstStart();
        // Setting the flag to false makes the update button check the server before it opens the
        // update screen.
        SettingsPrefs.setNewAvailable(false);
        SubscribeActivity activity = firstStart();
        activity.optionButton.performClick();
        // A lambda cannot assign a local variable, so the started intent is captured in a
        // one-element array while polling.
        final Intent[] opened = new Intent[1];
        Host.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.tallalix.moodlockscreen.update.UpdateMainActivity.class.getName(), opened[0].getComponent().getClassName());

        // nothing newer on the stand-in
        android.content.ContentValues versions = new android.content.ContentValues();
        versions.put("version", 9);
        // A null selection updates every subscribe row, giving all categories version 9, which the
        // next check must find to be the latest.
        app.getContentResolver().update(com.tallalix.moodlockscreen.data.MagazineContract.subscribeUri, versions, null, null);
        SettingsPrefs.setNewAvailable(false);
        activity.optionButton.performClick();
        // The check runs in the background, so the toast is awaited before it is compared.
        Host.idleUntil(() -> app.getString(R.string.islatest_update).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.islatest_update), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // With no active network, the no-network toast is set during the click itself, so no
        // waiting is needed.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.optionButton.performClick();
        assertEquals(app.getString(R.string.network_is_not_avaliable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cellsOpenTheirCategoryAndTheFirstTheFavourites() throws Exception {
        SettingsPrefs.clearFirstStart();
        SubscribeActivity activity = firstStart();
        // Position 2 is City. Its intent carries code 3 and the name "City".
        activity.gridView.performItemClick(activity.gridView.getChildAt(2), 2, 2);
        Intent city = shadowOf(app).getNextStartedActivity();
        assertEquals(com.tallalix.moodlockscreen.fragment.ClassViewerFragmentActivity.class.getName(), city.getComponent().getClassName());
        assertEquals(3, city.getIntExtra("subscribe_code", 0));
        assertEquals("City", city.getStringExtra("subscribe_name"));
        // one tap in two seconds: another launcher screen takes the second
        activity = firstStart();
        // Position 0 always opens the favourites screen, not the category viewer.
        activity.gridView.performItemClick(activity.gridView.getChildAt(0), 0, 0);
        assertEquals(com.tallalix.moodlockscreen.fragment.FavoriteFragmentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
