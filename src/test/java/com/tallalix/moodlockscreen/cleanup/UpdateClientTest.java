/*
 * Runs UpdateClient and ConfigRequestTask against a StandInServer loaded from
 * stubs/catalog.properties, started before each test and stopped after it. The expected codes,
 * versions, names, sizes and checksums come from that catalog, so changing the catalog means
 * changing these numbers. One test also downloads the offered zip through DownloadManager and
 * checks it against the md5 and size in the catalog.
 */
package com.tallalix.moodlockscreen.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.tallalix.download.DownloadManager;
import com.tallalix.download.core.DownloadFile;
import com.tallalix.download.core.DownloadInfo;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;
import com.tallalix.moodlockscreen.utils.FileMd5Helper;
import com.tallalix.statisticaldata.net.StatisticsNet;
import com.tallalix.statisticaldata.net.ConfigRequestTask;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateClientTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("stubs/catalog.properties"), 0, 0, 0);
        server.setSystemProperties();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoriesComeFromTheCatalog() {
        // The catalog lists three categories: the first has code 2 and the name Nature, and the
        // third is at version 2.
        List<SubscribeItem> items = UpdateClient.parseTypeList(UpdateClient.requestSubscribeInfo(context));
        assertEquals(3, items.size());
        assertEquals(2, items.get(0).getCode());
        assertEquals("Nature", items.get(0).getName());
        assertEquals(2, items.get(2).getVersion());
        assertTrue(items.get(0).getDownloadUrl().startsWith(server.contentAddress() + "/thumbs/"));
    }

    @Test
    public void onlyOlderCategoriesGetAnUpdateWhoseZipMatchesItsMd5() throws Exception {
        // no subscription: no request, no update
        assertFalse(UpdateClient.checkSubscribeUpdate(context));
        Host.subscribe(context, 1, 0);
        Host.subscribe(context, 2, 1);
        // Subscriptions to code 1 at version 0 and code 2 at version 1 bring no update and no zip.
        assertFalse(UpdateClient.checkSubscribeUpdate(context));
        assertTrue(UpdateClient.parseJournalScreenList(UpdateClient.requestDownloadInfo(context)).isEmpty());

        Host.subscribe(context, 4, 1);
        // Code 4 at version 1 is behind the catalog, which offers exactly one zip for it: ocean at
        // version 2.
        assertTrue(UpdateClient.checkSubscribeUpdate(context));
        List<AppUpdateInfo> zips = UpdateClient.parseJournalScreenList(UpdateClient.requestDownloadInfo(context));
        assertEquals(1, zips.size());
        AppUpdateInfo ocean = zips.get(0);
        assertEquals(4, ocean.getCode());
        assertEquals(2, ocean.getVersion());
        assertEquals("ocean", ocean.getTypeName());

        DownloadManager.init(context);
        File cache = new File(context.getCacheDir(), "zips");
        DownloadFile file = new DownloadFile(ocean.getUrl());
        file.setName(cache.getPath());
        // The size comes from the catalog as a string, so parseLong throws if it is not a number.
        file.setLength(Long.parseLong(ocean.getZipSize()));
        DownloadInfo info = DownloadManager.getInstance().enqueue(file);
        long end = System.currentTimeMillis() + 10000;
        // Polls the info object that enqueue returned, running the main looper so callbacks
        // arrive; after 10 s the checks below run anyway and fail if the file is incomplete.
        while (info.getStatus() != 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The zip is saved in the cache folder under the last segment of its URL.
        File zip = new File(cache, ocean.getUrl().substring(ocean.getUrl().lastIndexOf('/') + 1));
        assertEquals(ocean.getMd5(), FileMd5Helper.computeFileMd5(zip));
        assertEquals(Long.parseLong(ocean.getZipSize()), zip.length());
    }

    @Test
    public void newerAppVersionIsOffered() {
        // The test treats 0 from checkUpdate as a newer version being on offer.
        assertEquals(0, UpdateClient.checkUpdate(context));
    }

    @Test
    public void statisticsConfigurationReachesThePrefs() throws Exception {
        // The context goes in as the first execute argument, which is where buildAndSend looks for
        // it.
        new ConfigRequestTask(null).execute(context);
        long end = System.currentTimeMillis() + 10000;
        // businessNumSet is the signal to stop waiting: once that set is stored, the other
        // preferences are checked.
        while (StatisticsNet.getPrefSet(context, "businessNumSet") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("0-23", StatisticsNet.getPref(context, "timeQuantum"));
        assertEquals("0", StatisticsNet.getPref(context, "mainSwitch"));
        // Per-business settings are stored under the business number plus a suffix, here 001008
        // with uprate.
        assertEquals("1", StatisticsNet.getPref(context, "001008uprate"));
        assertTrue(StatisticsNet.getPrefSet(context, "businessNumSet").contains("001008"));
    }
}
