/*
 * Tests the app's own update path from SettingsActivity through UpdateSelfService and
 * UpdateDialogActivity under Robolectric. setUp creates the service and registers its binder, so
 * the settings screen's bindService reaches it. Each test then starts a StandInServer from a
 * catalog file in start, which must run before tearDown can stop it. The tests cover a newer
 * version being prompted, downloaded and handed to the installer, no newer version, no network, an
 * unreachable server, and a background check on Wi-Fi after unlock.
 */
package com.tallalix.moodlockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.service.UpdateSelfService;
import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateDialogActivity;
import com.tallalix.moodlockscreen.widget.TallalixDialog;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private UpdateSelfService service;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The new-version flag is cleared so each test starts without the flag left by an earlier
        // one.
        SettingsPrefs.setNewVersionAvailable(false);
        service = Robolectric.buildService(UpdateSelfService.class).create().get();
        // the host binds the settings screen to the service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateSelfService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the server for the given catalog; tearDown stops it, so every test calls this first.
     */
    private void start(String catalog) throws Exception {
        server = new StandInServer(new File(catalog), 0, 0, 0);
        server.setSystemProperties();
    }

    @Test
    public void newerVersionIsPromptedDownloadedAndInstalled() throws Exception {
        start("stubs/catalog.properties");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version-check row starts an asynchronous check, and a newer version opens
        // UpdateDialogActivity, whose intent the lambda captures.
        settings.findViewById(R.id.magazine_settings_version_check_layout).performClick();
        final Intent[] prompt = new Intent[1];
        Host.idleUntil(() -> (prompt[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UpdateDialogActivity.class.getName(), prompt[0].getComponent().getClassName());

        Robolectric.buildActivity(UpdateDialogActivity.class, prompt[0]).setup();
        TallalixDialog dialog = (TallalixDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts UpdateSelfService with a startFlag extra; other queued
        // service starts lack that extra and are skipped.
        dialog.findViewById(R.id.positive).performClick();
        Intent startUpdate = shadowOf(app).getNextStartedService();
        while (!startUpdate.hasExtra("startFlag")) {
            startUpdate = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run a started service by itself, so the captured intent is fed to
        // onStartCommand by hand.
        service.onStartCommand(startUpdate, 0, 1);

        // The apk is named from the package and the catalog's version code 2, under
        // AppInfoUtil.getUpdateDir.
        File apk = new File(AppInfoUtil.getUpdateDir(), "Update_" + app.getPackageName() + "_2.apk");
        final Intent[] install = new Intent[1];
        Host.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Once the download ends, an ACTION_VIEW intent is started for installing. The file is
        // non-empty, and getUpdateApkFile reports status 4.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(Files.size(apk.toPath()) > 0);
        assertEquals(4, AppInfoUtil.getUpdateApkFile(app).status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.update_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedVersionGetsTheLatestVersionDialog() throws Exception {
        File catalog = File.createTempFile("catalog", ".properties");
        // A temporary copy of the catalog lowers app.versionCode from 2 to 1, so the check finds
        // nothing newer and shows latestVersionDialog.
        Files.write(catalog.toPath(), new String(Files.readAllBytes(new File("stubs/catalog.properties").toPath()), "UTF-8")
                .replace("app.versionCode=2", "app.versionCode=1").getBytes("UTF-8"));
        start(catalog.getPath());
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        settings.findViewById(R.id.magazine_settings_version_check_layout).performClick();
        Host.idleUntil(() -> settings.latestVersionDialog.isShowing());
        assertTrue(settings.latestVersionDialog.isShowing());
        // leaving the screen lets go of the service
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void noNetworkGetsTheNetworkToast() throws Exception {
        start("stubs/catalog.properties");
        // With no active network the toast is shown on the click itself, so no idling is needed
        // before the assert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.magazine_settings_version_check_layout).performClick();
        assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableUpdateServerGetsTheNetworkToast() throws Exception {
        start("stubs/catalog.properties");
        System.setProperty("moodlockscreen.update.server", "http://127.0.0.1:1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.magazine_settings_version_check_layout).performClick();
        // The wait ends on either a toast or the latest-version dialog, so a wrong outcome fails
        // the assert below instead of waiting on.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || settings.latestVersionDialog.isShowing());
        assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockOnWifiChecksTheVersionAndLightsTheBadge() throws Exception {
        start("stubs/catalog.properties");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network plus the releaselockscreen broadcast to a running
        // LockscreenService leads to a version check that sets the new-version flag. The settings
        // screen opened afterwards shows newAvailableIcon.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.releaselockscreen"));
        Host.idleUntil(SettingsPrefs::isNewVersionAvailable);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.newAvailableIcon.getVisibility());
    }
}
