/*
 * Runs the self-update as a started and bound service. Clients send messages through the Messenger
 * returned by onBind, and start requests become messages for the same handler. A query thread
 * checks for an update, then a single download thread fetches the APK, and a finished APK goes to
 * the installer by intent. The flags updating and downloading are the state shared between these
 * steps; downloading stays true until onServiceStopped clears it.
 */
package com.tallalix.moodlockscreen.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.WindowManager;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateApkFile;
import com.tallalix.moodlockscreen.update.UpdateInfo;
import com.tallalix.moodlockscreen.update.UpdateManager;

/**
 * The app's self-update: checks the update server for a newer version when a client asks over
 * its Messenger, prompts through UpdateDialogActivity, downloads the APK and hands it to the
 * installer. The "startFlag" extra of a start request is posted to the handler as a message.
 */
public class UpdateSelfService extends Service {
    /**
     * Receives both the Messenger messages of bound clients and the messages posted by
     * onStartCommand, so all requests go through one queue.
     */
    final UpdateServiceHandler handler = new UpdateServiceHandler(this);
    /**
     * Where replies go; while it is null, sendReply drops every message.
     */
    Messenger replyTo;
    boolean updating = false;
    /**
     * Guards downloadApk against a second concurrent download; only onServiceStopped sets it back
     * to false.
     */
    boolean downloading = false;
    final Checker checker = new Checker();
    UpdateManager downloader;

    /**
     * The version check: 0 a newer version was found (and stored), 1 none, 2 failure.
     */
    final class Checker {
        int check() {
            return UpdateClient.checkUpdate(UpdateSelfService.this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = UpdateManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("startFlag")) {
            // The extra's int value becomes the message's what code.
            handler.obtainMessage(intent.getIntExtra("startFlag", 0)).sendToTarget();
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    void startUpdateQuery() {
        updating = true;
        new QueryThread(this).start();
    }

    void sendReply(Message message) {
        if (replyTo != null) {
            try {
                replyTo.send(message);
            } catch (RemoteException e) {
                // If the client cannot be reached, the reply is dropped and the service carries
                // on.
                e.printStackTrace();
            }
        }
    }

    void notifyClient(int what) {
        sendReply(Message.obtain(null, what));
    }

    void cancelUpdate() {
        updating = false;
        stopSelf();
    }

    /**
     * 0 when the found update can go on, 1 while an APK is already downloading, 2 when nothing
     * was found (the update is cancelled).
     */
    int checkUpdateState(UpdateInfo info) {
        if (info == null) {
            return 2;
        }
        return downloading ? 1 : 0;
    }

    /**
     * Downloads the version the check found (its fileUrl and ver), with or without the prompt.
     */
    void handleUpdate(UpdateInfo info, boolean silent) {
        // Clears updating before the download starts; the record is built with status 1 from the
        // found fileUrl and version.
        updating = false;
        downloadApk(new UpdateApkFile(getPackageName(), info.fileUrl, 1, info.version));
    }

    void handleApkFile(UpdateApkFile file) {
        if (file == null) {
            return;
        }
        // Status 4 counts as finished only if the file is still on disk; a record whose file was
        // deleted is downloaded again.
        if (file.status == 4 && file.getFile().exists()) {
            onApkDownloaded(file);
        } else {
            downloadApk(file);
        }
    }

    /**
     * Tells that the stored APK could not be fetched, offering to try again or stop.
     */
    void showApkInfo(UpdateApkFile file) {
        if (file == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.update_error_http)
                .setPositiveButton(R.string.update_self_dialog_confirm_btn, new RetryClickListener(this, file))
                .setNegativeButton(R.string.update_self_dialog_cancel_btn, new StopServiceClickListener(this))
                .create();
        // A service has no activity window, so the dialog needs a system alert window type to be
        // shown at all.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    void downloadApk(UpdateApkFile file) {
        // A request that arrives while a download runs is dropped, not queued.
        if (!downloading) {
            downloading = true;
            new DownloadThread(this, file).start();
        }
    }

    /**
     * Hands the downloaded APK to the package installer.
     */
    void onApkDownloaded(UpdateApkFile file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file.getFile()), "application/vnd.android.package-archive");
        // Needed because startActivity is called from a service, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void onServiceStopped() {
        // Lets the next downloadApk call start a thread again.
        downloading = false;
        AppInfoUtil.logInfo("updateService", "onServiceStopped", "update service stopped");
    }
}
