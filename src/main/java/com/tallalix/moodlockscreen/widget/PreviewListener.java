/*
 * Callbacks for the start and end of a preview.
 */
package com.tallalix.moodlockscreen.widget;

public interface PreviewListener {
    public void onPreviewStart();
    public void onPreviewStop();
}
