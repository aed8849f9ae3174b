/*
 * Settings screen with update-plan, system-lock and version-check rows beneath a custom title bar.
 * onCreate fills the summaries from SettingsPrefs and the app's version name and builds the plan,
 * checking and latest-version dialogs. It also registers ApkDownloadReceiver for the start and
 * finish download broadcasts that DownloadThread sends. A version check goes through
 * UpdateSelfService: bindUpdateService binds with a SettingsServiceConnection, and
 * requestCheckUpdate sends message 1 once serviceMessenger is set. onDestroy undoes the receiver
 * registration and the binding.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.cleanup.AppContextHolder;
import com.tallalix.moodlockscreen.service.UpdateSelfService;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.DialogItem;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {
    private RelativeLayout updatePlanLayout;
    private RelativeLayout disableSyslockLayout;
    private RelativeLayout versionCheckLayout;
    private TextView titleView;
    /**
     * The package-private fields are shared with the listener, callback, receiver and connection
     * classes created with this activity.
     */
    TextView updatePlanSummary;
    private TextView versionCheckSummary;
    private ApkDownloadReceiver downloadReceiver;
    TallalixDialog updatePlanDialog;
    TallalixDialog checkingDialog;
    TallalixDialog latestVersionDialog;
    Handler handler;
    /**
     * Both messengers stay null until set outside this class; onDestroy nulls them again.
     */
    Messenger serviceMessenger;
    Messenger clientMessenger;
    SettingsServiceConnection serviceConnection;
    ImageView newAvailableIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        updatePlanLayout = (RelativeLayout) findViewById(R.id.magazine_settings_update_plan_layout);
        disableSyslockLayout = (RelativeLayout) findViewById(R.id.magazine_settings_disable_syslock_layout);
        versionCheckLayout = (RelativeLayout) findViewById(R.id.magazine_settings_version_check_layout);
        newAvailableIcon = (ImageView) findViewById(R.id.newAvailable);
        titleView = (TextView) findViewById(R.id.title);
        updatePlanSummary = (TextView) findViewById(R.id.updatePlanSummary);
        versionCheckSummary = (TextView) findViewById(R.id.versionCheckSummary);

        SettingsClickListener clickListener = new SettingsClickListener(this, (byte)0);
        titleView.setOnClickListener(clickListener);
        updatePlanLayout.setOnClickListener(clickListener);
        disableSyslockLayout.setOnClickListener(clickListener);
        versionCheckLayout.setOnClickListener(clickListener);
        titleView.setText(R.string.textview_settings);
        String[] updatePolicySettingPlan = getResources().getStringArray(R.array.magazine_settings_update);
        // The stored plan is used as an index into the string array, so it must lie within the
        // array's bounds; for example, plan 2 shows the third entry.
        updatePlanSummary.setText(updatePolicySettingPlan[SettingsPrefs.getUpdatePlan()]);
        String currentVersion = AppUtil.getVersionName(getApplicationContext());
        // A readable version name is shown and cached in SettingsPrefs. When it is null, the last
        // cached value is shown instead.
        if (currentVersion != null) {
            versionCheckSummary.setText(getResources().getString(R.string.settings_current_version) + currentVersion);
            SettingsPrefs.setAppVersion(currentVersion);
        } else {
            versionCheckSummary.setText(getResources().getString(R.string.settings_current_version)
                            + SettingsPrefs.getAppVersion());
        }

        RelativeLayout actionbarContainer = (RelativeLayout) titleView.getParent();
        AppUtil.setStatusBarTint(this, actionbarContainer);
        handler = new Handler(new SettingsHandlerCallback(this, (byte)0));
        initUpdateDialogs();
        downloadReceiver = new ApkDownloadReceiver(this, (byte)0);
        IntentFilter apkFilter = new IntentFilter();
        apkFilter.addAction("com.tallalix.moodlockscreen.action.start_download_apk");
        apkFilter.addAction("com.tallalix.moodlockscreen.action.finish_download_apk");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(downloadReceiver, apkFilter);
        AppContextHolder.setAppContext(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        // The version check binds through the application context, so it is unbound there.
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
        // With serviceMessenger null, any later requestCheckUpdate does nothing.
        serviceMessenger = null;
        clientMessenger = null;
        super.onDestroy();
    }

    /**
     * Static so helper classes can bind with whatever context they hold. The connection is kept on
     * the activity so onDestroy can unbind it. A second call replaces the stored connection, and
     * only the latest one is unbound.
     */
    static void bindUpdateService(SettingsActivity activity, Context context) {
        activity.serviceConnection = new SettingsServiceConnection(activity, (byte)0);
        context.bindService(new Intent(context, UpdateSelfService.class),
                activity.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends nothing while serviceMessenger is null. replyTo gives the service clientMessenger as
     * its channel back, and a RemoteException is only printed.
     */
    static void requestCheckUpdate(SettingsActivity activity) {
        if (activity.serviceMessenger != null) {
            Message message = new Message();
            message.replyTo = activity.clientMessenger;
            message.what = 1;
            try {
                activity.serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static helper that lets other classes drop the activity's handler; any later use of handler
     * must expect null.
     */
    static void clearHandler(SettingsActivity activity) {
        activity.handler = null;
    }

    private void initUpdateDialogs() {
        int update = SettingsPrefs.getUpdatePlan();
        TallalixDialog$Builder updateMoodSetDialogBuilder = new TallalixDialog$Builder(this);
        updateMoodSetDialogBuilder.setTitle(getString(R.string.settings_update));
        updateMoodSetDialogBuilder.setType(0);
        updateMoodSetDialogBuilder.setDismissListener(new SettingsItemSelectListener(this, (byte)0));
        // The stored plan preselects its entry in the plan dialog.
        updateMoodSetDialogBuilder.setSelectedIndex(update);
        String[] items = getResources().getStringArray(R.array.magazine_settings_update);
        List<DialogItem> arrayList = new ArrayList<DialogItem>();
        for (int i = 0; i < items.length; i++) {
            DialogItem dialogItem = new DialogItem();
            dialogItem.setName(items[i]);
            arrayList.add(dialogItem);
        }
        // Index 2 requires the array to hold at least three entries; only the third one gets the
        // always-update tip as its description.
        arrayList.get(2).setDescription(getString(R.string.magazine_setting_always_update_tips));
        updateMoodSetDialogBuilder.setItems(arrayList);
        updatePlanDialog = updateMoodSetDialogBuilder.create();

        TallalixDialog$Builder checkingDialogBuilder = new TallalixDialog$Builder(this);
        checkingDialogBuilder.setType(2);
        checkingDialogBuilder.setContent(getString(R.string.checking_update));
        checkingDialog = checkingDialogBuilder.create();
        // Touching outside does not close the dialog while a check is running.
        checkingDialog.setCanceledOnTouchOutside(false);

        TallalixDialog$Builder alreadyLatestVersionDialogBuilder = new TallalixDialog$Builder(this);
        String content = getString(R.string.already_latest_version) + "\n";
        content += getString(R.string.version_id) + AppUtil.getVersionName(getApplicationContext());
        alreadyLatestVersionDialogBuilder.setContent(content);
        alreadyLatestVersionDialogBuilder.setType(1);
        alreadyLatestVersionDialogBuilder.setPositiveText(getString(R.string.msg_yes));
        latestVersionDialog = alreadyLatestVersionDialogBuilder.create();

        // the checking dialog is built once more, this time with a cancel listener
        TallalixDialog$Builder checkingUpdateDialogBuilder = new TallalixDialog$Builder(this);
        checkingUpdateDialogBuilder.setType(2);
        checkingUpdateDialogBuilder.setContent(getString(R.string.checking_update));
        checkingDialog = checkingUpdateDialogBuilder.create();
        checkingDialog.setCanceledOnTouchOutside(false);
        // Cancelling this dialog is routed to SettingsOutsideTouchListener.
        checkingDialog.setCancelListener(new SettingsOutsideTouchListener(this, (byte)0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not just in onCreate, so the badge follows a flag that changed
        // while the screen was in the background.
        boolean status = SettingsPrefs.isNewVersionAvailable();
        if (status) {
            newAvailableIcon.setVisibility(View.VISIBLE);
        } else {
            newAvailableIcon.setVisibility(View.INVISIBLE);
        }
    }
}
