/*
 * Forwards a click on a subscription cell's switch container to that cell's SwitchButton by
 * toggling it.
 */
package com.tallalix.moodlockscreen.settings;

import android.view.View;

import com.tallalix.moodlockscreen.widget.SwitchButton;

final class SubscribeSwitchClickListener implements View.OnClickListener {
    final SubscribeGridAdapter adapter;
    private final SwitchButton switchButton;

    SubscribeSwitchClickListener(SubscribeGridAdapter adapter,
                                 SwitchButton switchButton) {
        this.adapter = adapter;

        this.switchButton = switchButton;
    }

    @Override
    public final void onClick(View v) {
        // The switch toggled is the one fixed at construction, so it stays correct when the cell
        // is recycled for another position.
        switchButton.toggle();
    }
}
