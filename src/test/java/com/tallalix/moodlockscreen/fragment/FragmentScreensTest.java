/*
 * Drives the category viewer and favourites screens end to end under Robolectric, against the
 * server that Host.device returns. Each test opens ClassViewerFragmentActivity or
 * FavoriteFragmentActivity and acts through its views, dialogs and fragments. It then checks the
 * picInfo and subscribe tables through Host.intColumn or MagazineQuery, or checks toasts and
 * started intents. Work posted to the main looper only runs when the test idles it, so idle()
 * follows almost every action that loads or changes data. The server is created fresh in setUp and
 * must be stopped in tearDown.
 */
package com.tallalix.moodlockscreen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.data.MagazineQuery;
import com.tallalix.moodlockscreen.settings.SubscribeActivityTest;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.widget.TallalixDialog;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.device(app);
        SubscribeActivityTest.firstStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper by one second of simulated time and runs every task that falls due,
     * including delayed ones that a plain idle would leave queued.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the category screen for subscribe code 3 titled City through create, start and resume,
     * then idles so its pictures are loaded before getItems is read.
     */
    private ClassViewerFragmentActivity city() {
        Intent intent = new Intent(app, ClassViewerFragmentActivity.class)
                .putExtra("subscribe_code", 3).putExtra("subscribe_name", "City");
        ClassViewerFragmentActivity activity = Robolectric.buildActivity(ClassViewerFragmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void categoryPicturesOpenSwipeRemoveRestoreLikeAndPreview() throws Exception {
        ClassViewerFragmentActivity activity = city();
        assertEquals("City", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, activity.getItems().size());
        // Selecting the first thumbnail opens the viewer, whose pager starts on that same index.
        activity.onItemSelected(0);
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.picture_pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        idle();
        // The second picture's title is the key used below to find its row in picInfo.
        String second = activity.getItems().get(1).getTitle();
        Button removed = (Button) activity.findViewById(R.id.removed);

        // Removing a picture that is not liked asks first: the dialog's positive button sets
        // removed to 1 and relabels the button with textview_add.
        removed.performClick();
        TallalixDialog confirm = (TallalixDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive).performClick();
        assertEquals(1, Host.intColumn(app, MagazineContract.picInfoUri, "removed", "mgzntitle = ?", second));
        assertEquals(app.getString(R.string.textview_add), removed.getText().toString());
        // A second click restores the picture at once, setting removed back to 0 with no
        // confirmation dialog.
        removed.performClick();
        assertEquals(0, Host.intColumn(app, MagazineContract.picInfoUri, "removed", "mgzntitle = ?", second));

        ((CheckBox) activity.findViewById(R.id.add_favorite)).setChecked(true);
        // Checking add_favorite writes mgznislike 1 for the current picture straight away.
        assertEquals(1, Host.intColumn(app, MagazineContract.picInfoUri, "mgznislike", "mgzntitle = ?", second));
        // A liked picture is not removed: the click only shows the remind_remove toast, and
        // removed stays 0.
        removed.performClick();
        assertEquals(app.getString(R.string.textview_remind_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Host.intColumn(app, MagazineContract.picInfoUri, "removed", "mgzntitle = ?", second));

        // a tap on the page slides the lock-screen preview in with the picture's texts, another out
        View preview = activity.findViewById(R.id.preview);
        // The viewer fragment sits in R.id.container. Each changeMode call flips the preview, and
        // the preview's first child carries the current picture's title.
        com.tallalix.moodlockscreen.fragment.ImageViewerFragment viewer =
                (ImageViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        viewer.changeMode();
        idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(String.valueOf(((android.view.ViewGroup) preview).getChildCount()).length() > 0);
        assertEquals(second, ((TextView) ((android.view.ViewGroup) preview).getChildAt(0)).getText().toString());
        viewer.changeMode();
        idle();
        assertEquals(View.GONE, preview.getVisibility());

        // an emptied list keeps no page of the old pictures
        ((ImageViewerFragment$ViewerAdapter) pager.getAdapter()).updatePictures(new java.util.ArrayList<MagazineItem>());
        idle();
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void removedPicturesComeLastUnderTheirHeader() throws Exception {
        // Marking Night Bridge removed before the screen opens makes the loaded list put Old Tower
        // first and Night Bridge last.
        ContentValues removed = new ContentValues();
        removed.put("removed", 1);
        app.getContentResolver().update(MagazineContract.picInfoUri, removed, "mgzntitle = ?", new String[]{"Night Bridge"});
        ClassViewerFragmentActivity activity = city();
        assertEquals("Old Tower", activity.getItems().get(0).getTitle());
        assertEquals("Night Bridge", activity.getItems().get(1).getTitle());
        GridView grid = (GridView) activity.findViewById(R.id.thumb_grid);
        // A separate ThumbAdapter over the same items, at 100 by 100, is built so its header views
        // can be read without scrolling the grid.
        com.tallalix.moodlockscreen.settings.ThumbAdapter thumbs =
                new com.tallalix.moodlockscreen.settings.ThumbAdapter(activity, activity.getItems(), 100, 100);
        // Position 1, the removed picture, gets a visible header with the pic_has_removed text.
        // Its header id differs from position 0, so the grid starts a new section there.
        TextView header = (TextView) thumbs.getHeaderView(1, null, grid).findViewById(R.id.header);
        assertEquals(app.getString(R.string.pic_has_removed), header.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(thumbs.getHeaderId(0) != thumbs.getHeaderId(1));
    }

    @Test
    public void favouritesListLikedPicturesAndTakeYourOwn() throws Exception {
        // Liking Old Tower in advance gives the favourites screen exactly one entry to list.
        ContentValues liked = new ContentValues();
        liked.put("mgznislike", 1);
        app.getContentResolver().update(MagazineContract.picInfoUri, liked, "mgzntitle = ?", new String[]{"Old Tower"});
        // The extra key is spelled languange, as it stands, and carries the device's current
        // language.
        Intent intent = new Intent(app, FavoriteFragmentActivity.class).putExtra("languange", java.util.Locale.getDefault().getLanguage());
        ActivityController<FavoriteFragmentActivity> controller = Robolectric.buildActivity(FavoriteFragmentActivity.class, intent).setup();
        FavoriteFragmentActivity activity = controller.get();
        idle();
        assertEquals(1, activity.getFavorites().size());

        // unliking it in the viewer takes it out
        activity.onItemSelected(0);
        idle();
        activity.findViewById(R.id.removed).performClick();
        activity.findViewById(R.id.back_btn).performClick();
        idle();
        assertTrue(activity.getFavorites().isEmpty());

        // add your own: the host's picker crops into the asked file
        activity.findViewById(R.id.add_favorite).performClick();
        // The add button starts a gallery pick for result on the external images URI and names, in
        // EXTRA_OUTPUT, the file the crop should be written to.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File crop = new File(((android.net.Uri) pick.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // The test plays the picker's part: it makes the folder, writes a pink JPEG at that path
        // and only then delivers RESULT_OK, so the screen finds a real picture there.
        crop.getParentFile().mkdirs();
        Files.write(crop.toPath(), StandInServer.jpeg(Color.PINK, null));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        idle();
        activity.findViewById(R.id.edit_favorite_title).requestFocus();
        EditText title = (EditText) activity.findViewById(R.id.title);
        // Title input is capped: the 28-character text is cut to its first 15 characters, A title
        // that is, and the limit toast is shown.
        title.setText("A title that is far too long");
        assertEquals("A title that is", title.getText().toString());
        assertEquals(app.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.content)).setText("My own picture");
        // edit_finish saves the picture as a liked row with the typed title and content.
        // MagazineQuery then sees one favourite, and the screen's own list grows back to one.
        activity.findViewById(R.id.edit_finish).performClick();
        idle();

        List<MagazineItem> favourites = MagazineQuery.getLikedPicInfos(app);
        assertEquals(1, favourites.size());
        assertEquals("A title that is", favourites.get(0).getTitle());
        assertEquals("My own picture", favourites.get(0).getContent());
        assertEquals(1, activity.getFavorites().size());
    }

    @Test
    public void updateButtonOpensTheUpdateScreenOrTellsItIsLatest() throws Exception {
        ClassViewerFragmentActivity activity = city();
        // With nothing changed, the option button leads to UpdateMainActivity. The lambda stores
        // each started intent, so the one that ends the wait is left in opened[0].
        activity.findViewById(R.id.option).performClick();
        final Intent[] opened = new Intent[1];
        Host.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.tallalix.moodlockscreen.update.UpdateMainActivity.class.getName(), opened[0].getComponent().getClassName());

        // To get the latest-version toast instead, the new-available flag is cleared and every
        // subscribe row is set to version 9 by an update with no selection. A fresh screen is then
        // opened.
        com.tallalix.moodlockscreen.settings.SettingsPrefs.setNewAvailable(false);
        ContentValues versions = new ContentValues();
        versions.put("version", 9);
        app.getContentResolver().update(MagazineContract.subscribeUri, versions, null, null);
        activity = city();
        activity.findViewById(R.id.option).performClick();
        Host.idleUntil(() -> app.getString(R.string.islatest_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.islatest_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startingDecompressClosesTheCategory() {
        ClassViewerFragmentActivity activity = city();
        // The START_DECOMPRESS broadcast makes the open category screen finish itself and show the
        // start_update toast.
        app.sendBroadcast(new Intent("android.intent.action.START_DECOMPRESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.start_update), ShadowToast.getTextOfLatestToast());
    }
}
