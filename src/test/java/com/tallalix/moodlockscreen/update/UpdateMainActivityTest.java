/*
 * Checks UpdateMainActivity, which lists newer magazines from the server returned by Host.device
 * and downloads them through LockscreenService. Before each test, setUp subscribes codes 1, 2 and
 * 4 through Host.subscribe, and tearDown stops the server. The open helper waits for the list to
 * be filled. runService takes the service intent the button queued and runs it by hand, because
 * Robolectric only records started services. The tests cover a full update, cancel and retry after
 * a failure broadcast, the latest and offline tips, and a new screen picking up an update that is
 * still running.
 */
package com.tallalix.moodlockscreen.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.data.MagazineQuery;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.device(app);
        // With codes 1, 2 and 4 subscribed, the server's catalogue yields the two newer entries
        // that the list test counts.
        Host.subscribe(app, 1, 0);
        Host.subscribe(app, 2, 0);
        Host.subscribe(app, 4, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the screen on the stand-in's list of newer magazines. */
    private UpdateMainActivity open() throws InterruptedException {
        UpdateMainActivity activity = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        // The list is filled after a background load, so the screen is returned only once its
        // container has a child.
        Host.idleUntil(() -> activity.container.getChildCount() > 0);
        return activity;
    }

    /** Runs what the button asked for in the service, as the host starts it. */
    private void runService() throws InterruptedException {
        Intent start = shadowOf(app).getNextStartedService();
        // Fails the test if the button queued anything other than LockscreenService.
        assertEquals(LockscreenService.class.getName(), start.getComponent().getClassName());
        // Builds the service with the recorded intent and delivers it with flags 0 and start id 1,
        // so the download actually runs.
        Robolectric.buildService(LockscreenService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void listsTheNewMagazinesAndUpdatesThem() throws Exception {
        UpdateMainActivity activity = open();
        assertEquals(2, activity.container.getChildCount());
        View nature = activity.container.getChildAt(0);
        assertEquals("nature", text(nature, R.id.update_scroll_title));
        // The count label wraps the number of new pictures in the first entry, here 2, in
        // parentheses.
        assertEquals("(2)", text(nature, R.id.update_scroll_count));
        assertEquals("Forests, rivers and hills", text(nature, R.id.update_scroll_brief));
        // The tip ends with "K", the unit of the size shown for the download.
        assertTrue(activity.tipsText.getText().toString().endsWith("K"));

        activity.updateButton.performClick();
        // While updating, the same button shows the cancel label.
        assertEquals(app.getString(R.string.download_cancel), activity.updateText.getText().toString());
        runService();
        // Waits for the FINISH state with the bar at 100, and only then for the label, which may
        // change later.
        Host.idleUntil(() -> activity.state == UpdateState.FINISH && activity.progressBar.getProgress() == 100);
        Host.idleUntil(() -> app.getString(R.string.finish).equals(activity.updateText.getText().toString()));
        assertEquals(app.getString(R.string.finish), activity.updateText.getText().toString());
        // The update stored code 4's pictures, whose first title is "Blue Wave", and left code 2
        // with two pictures.
        assertEquals("Blue Wave", MagazineQuery.queryBySubscribeCode(app, 4).get(0).getTitle());
        assertEquals(2, MagazineQuery.queryBySubscribeCode(app, 2).size());
    }

    @Test
    public void cancelStopsAndAFailureOffersARetry() throws Exception {
        UpdateMainActivity activity = open();
        activity.updateButton.performClick();
        // The second click cancels the update the first click started, which brings back IDLE and
        // the update label.
        activity.updateButton.performClick();
        assertEquals(UpdateState.IDLE, activity.state);
        assertEquals(app.getString(R.string.textview_update), activity.updateText.getText().toString());

        Intent failed = new Intent("com.tallalix.moodlockscreen.action.download_failed");
        // The screen turns reason 5 into the network-failure toast and the FAILED state.
        failed.putExtra("download_fail_reason", 5);
        app.sendBroadcast(failed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateState.FAILED, activity.state);
        assertEquals(app.getString(R.string.failed_download_network), ShadowToast.getTextOfLatestToast());
        // Clears the queue, so the next started service has to be the retry's.
        shadowOf(app).clearStartedServices();
        activity.updateButton.performClick();
        assertEquals(UpdateState.UPDATING, activity.state);
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingNewerShowsTheLatestTipAndNoNetworkTheNetworkTip() throws Exception {
        ContentValues versions = new ContentValues();
        versions.put("version", 9);
        // With every subscribe row at version 9, the server offers nothing newer and the screen
        // shows the latest-version tip.
        app.getContentResolver().update(MagazineContract.subscribeUri, versions, null, null);
        UpdateMainActivity latest = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        Host.idleUntil(() -> latest.networkTip.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.islatest_update), latest.networkTip.getText().toString());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the tip is already visible after setup, with no background wait.
        UpdateMainActivity offline = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.networkTip.getVisibility());
        assertEquals(app.getString(R.string.network_is_not_avaliable), offline.networkTip.getText().toString());
    }

    @Test
    public void reopenedWhileUpdatingShowsThatUpdate() throws Exception {
        UpdateMainActivity first = open();
        server.stop();
        // a stand-in that never answers keeps the downloads running
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        java.util.List<AppUpdateInfo> zips = first.zipList.getZipItems();
        for (AppUpdateInfo zip : zips) {
            zip.setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/zips/" + zip.getTypeName() + ".zip");
        }
        // The rewritten URLs are saved, so the service downloads from the silent socket rather
        // than from the stopped server.
        first.zipList.saveToDatabase(zips);
        first.updateButton.performClick();
        runService();
        shadowOf(Looper.getMainLooper()).idle();

        UpdateMainActivity again = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        // A second screen has to take on the UPDATING state and the cancel label from the download
        // that is still running.
        Host.idleUntil(() -> again.state == UpdateState.UPDATING);
        assertEquals(UpdateState.UPDATING, again.state);
        assertEquals(app.getString(R.string.download_cancel), again.updateText.getText().toString());
        silent.close();
        // Creates a new server in the field, so tearDown still has one to stop.
        server = new StandInServer(new File("stubs/catalog.properties"), 0, 0, 0);
    }
}
