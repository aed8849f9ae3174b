/*
 * Checks MagazineQuery against pictures stored through MagazineUtils under Robolectric. The first
 * test writes two JPEGs into a folder under the app's Pictures path and inserts them as category
 * 3. It reads them back, marks one liked through the content resolver, and then refreshes category
 * 3. The liked picture survives as a favourite, while the other row and its file are gone. The
 * second test fills the subscribe table directly and checks the version string built from it.
 * External storage must be mounted and writable before any file is written.
 */
package com.tallalix.moodlockscreen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.utils.MagazineUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagazineQueryTest {

    @Test
    public void picturesOfAFolderAreReadBackByCategoryAndByLiked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = app;
        File dir = new File(AppUtil.getMoodLockPath(context, "Pictures/"), "1700000000");
        dir.mkdirs();
        File sea = new File(dir, "sea.jpg");
        // The embedded description carries a title, subtitle, content link and content, which come
        // back below as title, cp name, content uri and content.
        Files.write(sea.toPath(), StandInServer.jpeg(Color.BLUE,
                "<mgzn-title>Sea<mgzn-subtitle>Blue<mgzn-contenturi>http://x/sea<mgzn-content>Waves at dawn"));
        File hill = new File(dir, "hill.x.jpg");
        Files.write(hill.toPath(), StandInServer.jpeg(Color.GREEN, null));

        // The folder name is passed again as the same string, and the list order matches the
        // asserts below: sea at index 0, hill at index 1.
        MagazineUtils.insertMagazines(context, 3, "1700000000", Arrays.asList(sea, hill));

        List<MagazineItem> items = MagazineQuery.queryBySubscribeCode(context, 3);
        assertEquals(2, items.size());
        assertEquals("sea", items.get(0).getName());
        assertEquals("Sea", items.get(0).getTitle());
        assertEquals("Blue", items.get(0).getCpName());
        assertEquals("http://x/sea", items.get(0).getContentUri());
        assertEquals("Waves at dawn", items.get(0).getContent());
        // no description: the default text, and the name stops at the first dot
        assertEquals("hill", items.get(1).getName());
        assertEquals(context.getString(com.tallalix.moodlockscreen.R.string.default_title), items.get(1).getTitle());
        // countPicInfos counts every picture row, here the two just inserted, and no row is liked
        // yet.
        assertEquals(2, MagazineQuery.countPicInfos(context));
        assertTrue(MagazineQuery.getLikedPicInfos(context).isEmpty());

        ContentValues liked = new ContentValues();
        liked.put("mgznislike", 1);
        // Only the sea row is matched, by its item id, with the selection built inline and no
        // selection arguments.
        context.getContentResolver().update(MagazineContract.picInfoUri, liked, "_id=" + items.get(0).getItemId(), null);

        // a new round of category 3 keeps the liked picture as a favourite and drops the other
        MagazineUtils.refreshMagazines(context, 3);
        // After the refresh category 3 holds nothing: the liked row has moved out, and the unliked
        // row is gone together with its file, as the last asserts check.
        assertTrue(MagazineQuery.queryBySubscribeCode(context, 3).isEmpty());
        List<MagazineItem> favourites = MagazineQuery.getLikedPicInfos(context);
        assertEquals(1, favourites.size());
        // The favourite comes back as category 1, not 3, and its path still points at an existing
        // file.
        assertEquals(1, favourites.get(0).getCategory());
        assertTrue(new File(favourites.get(0).getPath()).exists());
        assertTrue(!hill.exists());
        favourites.add(new MagazineItem());
    }

    @Test
    public void subscribeVersionsListOnlySubscribedCodesInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", MagazineQuery.getSubscribeVersions(context));
        insertSubscribe(context, 5, 2, 1);
        insertSubscribe(context, 1, 0, 1);
        insertSubscribe(context, 3, 7, 0);
        // Only rows with selector 1 appear, ordered by code and written as code_version joined by
        // commas. Codes 5 and 1 give 1_0 then 5_2, while code 3, with selector 0, is left out even
        // though its version is 7.
        assertEquals("1_0,5_2", MagazineQuery.getSubscribeVersions(context));
    }

    /**
     * Writes one subscribe row straight through the content resolver, with the three columns the
     * query reads.
     */
    private static void insertSubscribe(Context context, int code, int version, int selector) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("version", version);
        values.put("selector", selector);
        context.getContentResolver().insert(MagazineContract.subscribeUri, values);
    }
}
