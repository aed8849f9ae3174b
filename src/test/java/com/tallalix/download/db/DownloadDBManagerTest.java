/*
 * Checks the download database in one sequence of steps: inserts, getNextId picking the lowest
 * free id, a partial update, the order of getAll, and a delete.
 */
package com.tallalix.download.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallalix.download.core.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDBManagerTest {

    /**
     * Builds a complete record; the differing start times let the test check the order of getAll.
     */
    private static DownloadInfo info(int id, String name, long start) {
        DownloadInfo info = new DownloadInfo();
        info.setId(id);
        info.setName(name);
        info.setUrl("http://127.0.0.1/" + name);
        info.setDestination("/sdcard/" + name);
        info.setStartTime(new Date(start));
        info.setSize(100);
        return info;
    }

    @Test
    public void recordsDownloadsAndHandsOutFreeIds() {
        DownloadDBManager db = new DownloadDBManager(RuntimeEnvironment.getApplication());
        db.clear(); // the helper is a process singleton, shared with earlier tests
        // An empty table hands out 1, and each insert moves the next id on to the next unused one.
        assertEquals(1, db.getNextId());
        assertTrue(db.insert(info(1, "a.zip", 1000)));
        assertEquals(2, db.getNextId());
        assertTrue(db.insert(info(2, "b.zip", 2000)));

        // a partial update keeps what it leaves out and always writes the status
        DownloadInfo progress = new DownloadInfo();
        progress.setId(1);
        progress.setDownloadedSize(40);
        progress.setStatus(3);
        db.update(progress);
        DownloadInfo a = db.getDownloadInfo(1);
        assertEquals("a.zip", a.getName());
        assertEquals(40, a.getDownloadedSize());
        assertEquals(3, a.getStatus());

        List<DownloadInfo> all = db.getAll();
        // The record with the later start time and the higher id comes first.
        assertEquals("b.zip", all.get(0).getName());
        assertEquals(2, all.size());

        // a gap below the lowest id is filled first
        assertEquals(1, db.delete(1));
        assertNull(db.getDownloadInfo(1));
        assertEquals(1, db.getNextId());
    }
}
