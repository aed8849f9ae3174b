/*
 * Tests LockscreenService under Robolectric: showing the lock screen on screen-off around phone
 * calls, starting on boot, and the chain that fetches, checks and unpacks magazine zips from
 * StandInServer. setUp builds the server from stubs/catalog.properties, turns the lock on, and
 * sets update plan 2 with three background updates left as of now. It also records the four
 * download and lock broadcasts in heard, in arrival order. Downloads run off the main thread, so
 * await polls in real time while idling the main looper. Tests that need the service call
 * startService first.
 */
package com.tallalix.moodlockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tallalix.moodlockscreen.LockscreenActivity;
import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.update.MagazineItem;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockscreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp; tests read it by index, so the order of
     * broadcasts matters.
     */
    private final List<Intent> heard = new ArrayList<Intent>();
    private StandInServer server;
    private LockscreenService service;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer(new File("stubs/catalog.properties"), 0, 0, 0);
        server.setSystemProperties();
        SettingsPrefs.setLockscreenServiceState(true);
        SettingsPrefs.setUpdatePlan(2);
        SettingsPrefs.setBgAutoUpdateRemain(3);
        // With the last update dated now, the remaining count of 3 stands as set; the budget test
        // shows that an older date resets it.
        SettingsPrefs.setLastBgAutoUpdate(new Date());
        IntentFilter filter = new IntentFilter("com.tallalix.moodlockscreen.action.download_success");
        filter.addAction("com.tallalix.moodlockscreen.action.download_failed");
        filter.addAction("com.tallalix.moodlockscreen.action.releaselockscreen");
        filter.addAction("com.tallalix.moodlockscreen.action.lockscreen");
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startService() {
        // Builds the service and delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1).get();
    }

    /**
     * Polls for up to 20 seconds of wall time, idling the main looper so posted broadcasts reach
     * the receiver. It returns the first recorded intent with the given action, or null when none
     * came in time. The 10 ms sleep gives background threads time to progress.
     */
    private Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : heard) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void screenOffShowsTheLockScreenExceptDuringACall() {
        startService();
        // id 0 would not make the service foreground
        assertTrue(shadowOf(service).getLastForegroundNotificationId() != 0);
        // Screen-off alone launches LockscreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call makes the service broadcast releaselockscreen, the first action heard,
        // and a screen-off during the call starts no activity.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.tallalix.moodlockscreen.action.releaselockscreen", heard.get(0).getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // When the call goes idle the service broadcasts lockscreen and shows the activity again
        // without another screen-off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.tallalix.moodlockscreen.action.lockscreen", heard.get(1).getAction());
        assertEquals(LockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheLockIsOn() {
        // Boot starts LockscreenService only when the saved lock state is on; with it off, no
        // service start is recorded.
        SettingsPrefs.setLockscreenServiceState(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        SettingsPrefs.setLockscreenServiceState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Nature subscribed at version 0, and the lists the update screen leaves in the application. */
    private List<AppUpdateInfo> natureUpdate() {
        Host.subscribe(app, 1, 0);
        Host.subscribe(app, 2, 0);
        LockscreenApplication.instance.setSettingList(UpdateClient.parseTypeList(UpdateClient.requestSubscribeInfo(app)));
        return UpdateClient.parseJournalScreenList(UpdateClient.requestDownloadInfo(app));
    }

    @Test
    public void startDownloadFetchesChecksAndUnpacksTheNewMagazines() throws Exception {
        List<AppUpdateInfo> zips = natureUpdate();
        // Sorted in AppUpdateInfo's natural order before it is stored in the application.
        Collections.sort(zips);
        LockscreenApplication.instance.setUpdateList(zips);
        startService();

        // start_download runs the fetch, the md5 check and the unpacking; success carries
        // decompress_result true.
        app.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.start_download"));
        assertTrue(await("com.tallalix.moodlockscreen.action.download_success").getBooleanExtra("decompress_result", false));

        List<MagazineItem> pictures = MagazineQuery.queryBySubscribeCode(app, 2);
        assertEquals(2, pictures.size());
        assertEquals("Morning Forest", pictures.get(0).getTitle());
        assertTrue(new File(pictures.get(0).getPath()).exists());
        // Unpacking also raises code 2's subscribe version from 0 to 1.
        assertEquals(1, Host.intColumn(app, MagazineContract.subscribeUri, "version", "code = ?", 2));
        // The server's report list may still be empty when the success broadcast is heard, so it
        // is polled for up to five seconds before the single expected entry is compared.
        long end = System.currentTimeMillis() + 5000;
        while (server.reports.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("[2001]", server.reports.toString());
    }

    @Test
    public void zipWithAnotherMd5EndsAsFailed() throws Exception {
        List<AppUpdateInfo> zips = natureUpdate();
        // Replacing the first zip's md5 with another 32-hex value makes the check fail: the failed
        // broadcast carries reason 3, and no picture of code 2 is stored.
        zips.get(0).setMd5("0123456789abcdef0123456789abcdef");
        LockscreenApplication.instance.setUpdateList(zips);
        startService();

        app.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.start_download"));
        assertEquals(3, await("com.tallalix.moodlockscreen.action.download_failed").getIntExtra("download_fail_reason", 0));
        assertTrue(MagazineQuery.queryBySubscribeCode(app, 2).isEmpty());
    }

    @Test
    public void backgroundCheckRunsTheChainOnAnyNetworkPlan() throws Exception {
        Host.subscribe(app, 1, 0);
        Host.subscribe(app, 4, 1);
        startService();
        // The com.tallalix.checkUpdate broadcast runs the whole chain without lists prepared by
        // the update screen. Code 4 moves from version 1 to 2, and the remaining background count
        // drops from 3 to 2.
        app.sendBroadcast(new Intent("com.tallalix.checkUpdate"));
        assertTrue(await("com.tallalix.moodlockscreen.action.download_success").getBooleanExtra("decompress_result", false));
        assertEquals("Blue Wave", MagazineQuery.queryBySubscribeCode(app, 4).get(0).getTitle());
        assertEquals(2, Host.intColumn(app, MagazineContract.subscribeUri, "version", "code = ?", 4));
        assertEquals(2, SettingsPrefs.getBgAutoUpdateRemain());
    }

    @Test
    public void checkForUpdateKeepsToThePlanAndTheDailyBudget() {
        startService();
        // Plan 0 blocks the check, leaving isUpdating false.
        SettingsPrefs.setUpdatePlan(0);
        LockscreenService.checkForUpdate(service);
        assertFalse(service.isUpdating);

        SettingsPrefs.setUpdatePlan(2);
        // With plan 2 but no updates left, and the last one dated now, the check is refused as
        // well.
        SettingsPrefs.setBgAutoUpdateRemain(0);
        LockscreenService.checkForUpdate(service);
        assertFalse(service.isUpdating);

        // a new day gives back the three background updates
        SettingsPrefs.setLastBgAutoUpdate(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        // Two days back counts as a new day: the count is reset to 3 and one is spent, leaving 2,
        // and the update starts.
        LockscreenService.checkForUpdate(service);
        assertTrue(service.isUpdating);
        assertEquals(2, SettingsPrefs.getBgAutoUpdateRemain());
    }
}
