/*
 * Three release states; TaskStateManager allows RELEASING only from IDLE.
 */
package com.tallalix.moodlockscreen.events;

/**
 * Where the release of the built-in magazines stands.
 */
public enum ReleaseState {
    IDLE,
    RELEASING,
    RELEASED
}
