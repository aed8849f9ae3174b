/*
 * Shows a modal update prompt built from the update info read once in onCreate. onResume finishes
 * the activity when there is no info, and otherwise makes sure a dialog is on screen. Button
 * clicks go to UpdateDialogListener.
 */
package com.tallalix.moodlockscreen.update;

import android.app.Activity;
import android.os.Bundle;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;

public class UpdateDialogActivity extends Activity {

    private TallalixDialog dialog = null;
    private UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateInfo = AppInfoUtil.getUpdateInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without update info there is nothing to show
        if (updateInfo == null) {
            this.finish();
        } else if (dialog == null) {
            showUpdateDialog();
        } else if (!dialog.isShowing()) {
            dialog.dismiss();
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        TallalixDialog$Builder builder = new TallalixDialog$Builder(this);
        builder.setTitle(getString(R.string.update_self_dialog_title));
        builder.setContent(getString(R.string.update_self_dialog_content));
        builder.setPositiveText(getString(R.string.update_self_dialog_confirm_btn));
        builder.setNegativeText(getString(R.string.update_self_dialog_cancel_btn));
        builder.setButtonListener(new UpdateDialogListener(this));
        dialog = builder.create();
        // Neither outside taps nor the back key close the dialog, so it can only be left through
        // its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

}
