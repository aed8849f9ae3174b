/*
 * Callback run when a touch outside a dialog cancels it.
 */
package com.tallalix.moodlockscreen.widget;

public interface OutsideTouchListener {
    void onOutsideTouch();
}
