/*
 * Two steps of a magazine update, stored through TaskStateManager.setUpdateState().
 */
package com.tallalix.moodlockscreen.events;

/**
 * The step a magazine update has reached in the service.
 */
public enum UpdateState {
    UPDATE_DOWNLOAD_ZIP,
    UPDATE_UNZIP
}
