/*
 * Checks three settings screens on Robolectric: the update-plan dialog and system-lock row of
 * SettingsActivity, the category and favourites views of SubscribeViewerActivity with the
 * add-a-picture flow, and the title and option buttons of CustomActionbarActivity. Before each
 * test, setUp resets the app through Host.freshProcess, grants external-storage writing and
 * reports storage as mounted. The tests depend on that, because they write picture files. The
 * category test first calls SubscribeActivityTest.firstStart, so the built-in categories are
 * stored before the viewer queries them by subscribe code.
 */
package com.tallalix.moodlockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.update.MagazineItem;

import com.tallalix.moodlockscreen.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from what Host.freshProcess sets up rather
        // than from what an earlier test left in preferences or storage.
        Host.freshProcess(app);
        // Without the granted permission and the mounted state, code that checks them before
        // writing pictures would not reach the file writes the favourites test asserts on.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void planDialogStoresThePlanAndSystemLockRowOpensSettings() {
        // setup() drives create, start and resume. The summary then shows the plan in effect when
        // the screen opened, which is entry 1 of the magazine_settings_update array.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.magazine_settings_update)[1],
                settings.updatePlanSummary.getText().toString());
        settings.findViewById(R.id.magazine_settings_update_plan_layout).performClick();
        // The dialog exists only after the row is clicked, so its list is looked up through
        // updatePlanDialog rather than through the activity.
        ListView plans = (ListView) settings.updatePlanDialog.findViewById(R.id.contentList);
        // populateItems lays out the list's children. Without it, getChildAt(2) would return null
        // and the item click would have no view.
        shadowOf(plans).populateItems();
        plans.performItemClick(plans.getChildAt(2), 2, 2);
        // Lets main-looper tasks posted within 50 ms run, so the stored plan and the summary are
        // read after the click has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The stored plan equals the clicked position, 2, and the summary shows entry 2 of the
        // same array.
        assertEquals(2, SettingsPrefs.getUpdatePlan());
        assertEquals(app.getResources().getStringArray(R.array.magazine_settings_update)[2],
                settings.updatePlanSummary.getText().toString());

        settings.findViewById(R.id.magazine_settings_disable_syslock_layout).performClick();
        // getNextStartedActivity takes the activity queued by the click, which must name this
        // settings class.
        assertEquals("com.android.settings.ChooseLockGeneric",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryViewerShowsItsThumbnailsAndFavouritesAddAPicture() throws Exception {
        // firstStart waits for the launcher's three cells, so the built-in categories exist before
        // the viewer for code 3 loads them.
        SubscribeActivityTest.firstStart();
        // Code 3 is the category the launcher shows as "City".
        Intent city = new Intent(app, SubscribeViewerActivity.class).putExtra("subscribe_code", 3);
        SubscribeViewerActivity viewer = Robolectric.buildActivity(SubscribeViewerActivity.class, city).setup().get();
        android.widget.ListAdapter cells = ((android.widget.GridView) viewer.findViewById(R.id.thumb_grid)).getAdapter();
        // Only MagazineItem cells count. The TreeSet sorts the titles and drops repeats, so the
        // check holds whatever order the grid uses.
        java.util.Set<String> shown = new java.util.TreeSet<String>();
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItem(i) instanceof MagazineItem) {
                shown.add(((MagazineItem) cells.getItem(i)).getTitle());
            }
        }
        assertEquals("[Night Bridge, Old Tower]", shown.toString());

        // Code 1 is the favourites category, whose view has the add button.
        Intent favourites = new Intent(app, SubscribeViewerActivity.class).putExtra("subscribe_code", 1);
        viewer = Robolectric.buildActivity(SubscribeViewerActivity.class, favourites).setup().get();
        viewer.findViewById(R.id.add_favorite_btn).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddFavoriteActivity.class.getName(), add.getComponent().getClassName());

        // the host's picker crops a picture into the file the screen asked for
        ActivityController<AddFavoriteActivity> controller = Robolectric.buildActivity(AddFavoriteActivity.class, add).setup();
        AddFavoriteActivity screen = controller.get();
        // The add screen asks for a picture with startActivityForResult as soon as it is set up.
        // Its intent points at the external images collection.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picker writes its crop to the file named by the "output" extra. The test writes an
        // orange JPEG there itself before reporting success.
        File crop = new File(((Uri) pick.getParcelableExtra("output")).getPath());
        Files.write(crop.toPath(), StandInServer.jpeg(Color.ORANGE, null));
        // Delivers RESULT_OK to the screen's result handler, as if the host picker had finished.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
        screen.findViewById(R.id.edit_start).performClick();
        ((EditText) screen.findViewById(R.id.edit_favorite_title)).setText("My garden");
        ((EditText) screen.findViewById(R.id.edit_favorite_content)).setText("Roses in June");
        // Saving stores one liked picture whose title, content and path come from the two fields
        // and the crop file, and then finishes the screen.
        screen.findViewById(R.id.edit_finish).performClick();

        List<MagazineItem> liked = MagazineQuery.getLikedPicInfos(app);
        assertEquals(1, liked.size());
        assertEquals("My garden", liked.get(0).getTitle());
        assertEquals("Roses in June", liked.get(0).getContent());
        assertEquals(crop.getPath(), liked.get(0).getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void actionBarTitleClosesTheScreenAndTheOptionDoesNot() {
        // After setup, the option button must leave the activity running and only the title view
        // may close it.
        CustomActionbarActivity screen = Robolectric.buildActivity(CustomActionbarActivity.class).setup().get();
        screen.optionButton.performClick();
        assertFalse(screen.isFinishing());
        screen.titleView.performClick();
        assertTrue(screen.isFinishing());
    }
}
