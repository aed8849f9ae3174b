package com.tallalix.moodlockscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tallalix.moodlockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TallalixDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<String>();

    private final PreviewListener buttons = new PreviewListener() {
        public void onPreviewStart() {
            heard.add("yes");
        }

        public void onPreviewStop() {
            heard.add("no");
        }
    };

    private TallalixDialog message() {
        TallalixDialog$Builder builder = new TallalixDialog$Builder(activity);
        builder.setContent("Stop?");
        builder.setType(1);
        builder.setButtonListener(buttons);
        builder.setPositiveText("Yes");
        builder.setNegativeText("No");
        TallalixDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Test
    public void listDialogReportsTheChosenRowAndCloses() {
        TallalixDialog$Builder builder = new TallalixDialog$Builder(activity);
        builder.setType(0);
        builder.setTitle("Update plan");
        List<DialogItem> items = new ArrayList<DialogItem>();
        for (String name : new String[]{"Never", "Wi-Fi", "Always"}) {
            DialogItem item = new DialogItem();
            item.setName(name);
            items.add(item);
        }
        builder.setItems(items);
        builder.setSelectedIndex(1);
        builder.setDismissListener(position -> heard.add("row " + position));
        TallalixDialog dialog = builder.create();
        dialog.show();

        ListView list = (ListView) dialog.findViewById(R.id.contentList);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals("[row 2]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageDialogButtonsReachTheListenerAndClose() {
        TallalixDialog dialog = message();
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        message().findViewById(R.id.negative).performClick();
        assertEquals("[yes, no]", heard.toString());
    }

    @Test
    public void touchOutsideReachesTheListenerOnlyWhenAllowed() {
        TallalixDialog dialog = message();
        dialog.setCancelListener(() -> heard.add("outside"));
        View decor = dialog.getWindow().getDecorView();
        View container = dialog.findViewById(R.id.dialogContainer);
        container.layout(100, 100, 300, 200);

        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        assertTrue(dialog.isShowing());

        dialog.setCanceledOnTouchOutside(false);
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(dialog.isShowing());

        dialog.setCanceledOnTouchOutside(true);
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("[outside]", heard.toString());
        assertFalse(dialog.isShowing());
    }
}
