/*
 * Applies a choice from the update-plan dialog: the chosen index is saved as the update plan, then
 * the matching label from the update string array is shown as the row summary.
 */
package com.tallalix.moodlockscreen.settings;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.widget.ItemSelectListener;

final class SettingsItemSelectListener implements ItemSelectListener {
    final SettingsActivity activity;

    private SettingsItemSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    SettingsItemSelectListener(SettingsActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onItemSelected(int which) {
        SettingsPrefs.getUpdatePlan();
        SettingsPrefs.setUpdatePlan(which);
        String[] array =
                activity.getResources().getStringArray(R.array.magazine_settings_update);
        // which must be a valid index into the array, since it is used unchecked.
        activity.updatePlanSummary.setText(array[which]);
    }
}
