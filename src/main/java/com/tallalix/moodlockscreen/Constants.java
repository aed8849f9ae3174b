/*
 * Empty final class with no members; it declares nothing to use.
 */
package com.tallalix.moodlockscreen;

public final class Constants {
}
