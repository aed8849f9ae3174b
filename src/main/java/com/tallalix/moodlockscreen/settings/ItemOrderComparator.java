/*
 * Sorts MagazineItem objects so that removed ones follow the rest.
 */
package com.tallalix.moodlockscreen.settings;

import com.tallalix.moodlockscreen.update.MagazineItem;

import java.util.Comparator;

/**
 * Orders items so that removed images come last.
 */
public final class ItemOrderComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        boolean obj1Remove = ((MagazineItem) object1).isRemoved();
        boolean obj2Remove = ((MagazineItem) object2).isRemoved();

        // Yields 1 when only the first item is removed, -1 when only the second is, and 0
        // otherwise, so equal items keep their order under a stable sort.
        return (obj1Remove ? 1 : 0) - (obj2Remove ? 1 : 0);
    }
}
