package com.tallalix.moodlockscreen.settings;

import android.widget.ImageView;
import android.widget.TextView;

import com.tallalix.moodlockscreen.widget.SwitchButton;

/**
 * View holder for a subscribe grid item.
 */
final class SubscribeGridHolder {
    /**
     * Child views looked up once at inflation and reused when the cell is recycled.
     */
    ImageView background;
    SwitchButton switchButton;
    TextView name;
    ImageView updatedHint;
}
