/*
 * Drives the download manager against a local HTTP server that serves a 200000-byte file in two
 * halves, and records the statuses the manager reports. The tests expect 1 as the first report, 2
 * for success, 3 for failure and 4 for paused. The server can hold back the second half on a
 * latch, which lets one test pause mid-transfer and then resume. The last test checks that
 * destroying the lockscreen service drops the manager's listener.
 */
package com.tallalix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tallalix.download.core.DownloadFile;
import com.tallalix.download.core.DownloadInfo;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    /**
     * Filled in setUp with i*31 per byte, so the payload is not uniform and a chunk written in the
     * wrong place fails the array comparison.
     */
    private static final byte[] ZIP = new byte[200000];
    private HttpServer server;
    /**
     * With a count of 0 the handler never waits; only the pause test swaps in a latch of 1.
     */
    private CountDownLatch release = new CountDownLatch(0);
    private DownloadManager manager;
    private File cache;
    private final List<Integer> statuses = new ArrayList<Integer>();
    private int progressAtSuccess = -1;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < ZIP.length; i++) {
            ZIP[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; enqueue reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/zips/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith("nature.zip")) {
                // Any other name gets 404 with no body, which the bad-URL test expects to end as
                // status 3.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, ZIP.length);
            OutputStream out = exchange.getResponseBody();
            // Sends the first half and flushes it, so the client sees progress before the handler
            // waits on release for at most 10 s.
            out.write(ZIP, 0, 100000);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            try {
                out.write(ZIP, 100000, ZIP.length - 100000);
                // A client that has stopped reading makes this throw, and the error is ignored.
                out.close();
            } catch (java.io.IOException e) {
                // the client went away
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        cache = new File(app.getCacheDir(), "Cache");
        DownloadManager.init(app);
        manager = DownloadManager.getInstance();
        manager.cancelAll(); // the manager is a process singleton, shared with earlier tests
        manager.addListener(info -> {
            statuses.add(info.getStatus());
            if (info.getStatus() == 2) {
                // Progress is sampled at the moment success is reported, so the test can require
                // 100 at that point.
                progressAtSuccess = manager.getProgress();
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadInfo enqueue(String name) {
        DownloadFile file = new DownloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/zips/" + name);
        // The name is set to the target directory; the first test expects the saved file to be
        // named after the URL's last segment.
        file.setName(cache.getPath());
        file.setMimeType("Nature.zip");
        file.setLength(ZIP.length);
        return manager.enqueue(file);
    }

    @Test
    public void enqueuedFileLandsUnderItsUrlNameWithItsRecordAtSuccess() throws Exception {
        DownloadInfo info = enqueue("nature.zip");
        Host.idleUntil(() -> statuses.contains(2));

        assertArrayEquals(ZIP, Files.readAllBytes(new File(cache, "nature.zip").toPath()));
        assertEquals(2, manager.getDownloadList().get(0).getStatus());
        assertEquals(2, manager.getDownloadInfo(info.getId()).getStatus());
        assertEquals(100, progressAtSuccess);
        // The first status heard must be 1, before success arrives.
        assertEquals(Integer.valueOf(1), statuses.get(0));
    }

    @Test
    public void badUrlEndsAsFailed() throws Exception {
        DownloadInfo info = enqueue("missing.zip");
        Host.idleUntil(() -> statuses.contains(3));
        assertEquals(3, manager.getDownloadInfo(info.getId()).getStatus());
        assertTrue(!statuses.contains(2));
    }

    @Test
    public void pausedTaskIsStoredAsPausedAndResumesToSuccess() throws Exception {
        release = new CountDownLatch(1);
        DownloadInfo info = enqueue("nature.zip");
        // Waits until the first half has arrived, so the stop lands while the handler is still
        // holding back the rest.
        Host.idleUntil(() -> manager.getDownloadInfo(info.getId()).getDownloadedSize() > 0);
        manager.stop();
        // Released after stop so the handler can finish or fail instead of sitting out its 10 s
        // wait.
        release.countDown();
        Host.idleUntil(() -> statuses.contains(4));
        // Read back through a new database manager, so the paused status must have been written to
        // storage, not only held in memory.
        assertEquals(4, new com.tallalix.download.db.DownloadDBManager(RuntimeEnvironment.getApplication())
                .getDownloadInfo(info.getId()).getStatus());

        manager.resume();
        Host.idleUntil(() -> statuses.contains(2));
        // After resume the whole payload must be on disk, byte for byte.
        assertArrayEquals(ZIP, Files.readAllBytes(new File(cache, "nature.zip").toPath()));
    }

    @Test
    public void aDestroyedServiceNoLongerListens() {
        Robolectric.buildService(com.tallalix.moodlockscreen.service.LockscreenService.class).create().startCommand(0, 1).destroy();
        // Creating, starting and destroying the service must leave the manager with no listener.
        assertNull(manager.listener);
    }
}
