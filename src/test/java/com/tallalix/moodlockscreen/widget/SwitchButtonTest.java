package com.tallalix.moodlockscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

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
public class SwitchButtonTest {

    @Test
    public void togglingReportsOnThenOffWithTheItemId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchButton switchButton = new SwitchButton(activity, null);
        switchButton.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        switchButton.layout(0, 0, 96, 48);
        List<String> heard = new ArrayList<String>();
        switchButton.setOnItemCheckedListener((itemId, checked) -> heard.add(itemId + " " + checked), 7);
        switchButton.setState(1);

        switchButton.toggle();
        switchButton.toggle(); // ignored while the first toggle runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, switchButton.state);

        switchButton.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, switchButton.state);
        assertEquals("[7 true, 7 false]", heard.toString());
    }
}
