package com.tallalix.moodlockscreen.widget;

/**
 * Declares no members; implementing it adds no methods.
 */
public interface Marker {
}
