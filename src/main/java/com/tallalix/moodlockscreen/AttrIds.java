/*
 * Two fixed int arrays of resource-style ids, filled once in the static initializer.
 */
package com.tallalix.moodlockscreen;

public final class AttrIds {
    public static final int[] styleableIds;
    public static final int[] extraIds;

    static {
        styleableIds = new int[]{2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
		2130771976, 2130771977};
        extraIds = new int[]{2130771968, 2130771969};
    }
}
