/*
 * Handles the self-update service's messages on the handler's looper. Code 1 registers the client
 * and starts a query if none is running, replying with code 99. Code 2 cancels, code 3 applies the
 * stored update info, and codes 4 and 6 pass the stored APK file on. Code 5 shows the update
 * dialog, and code 7 stops the service and drops the client. The service's updating flag keeps a
 * new query from starting while work is in progress.
 */
package com.tallalix.moodlockscreen.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateApkFile;
import com.tallalix.moodlockscreen.update.UpdateDialogActivity;
import com.tallalix.moodlockscreen.update.UpdateInfo;
import com.tallalix.moodlockscreen.utils.ActivityHelper;

final class UpdateServiceHandler extends Handler {

    final UpdateSelfService service;

    UpdateServiceHandler(UpdateSelfService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        Message reply;
        AppInfoUtil.logDebug("updateService", "handleMessage", "msg what is:" + message.what);
        switch (message.what) {
        default:
            break;

        case 1:
            reply = new Message();
            // replyTo is stored before replying, so sendReply and QueryThread's notifications
            // reach this client.
            service.replyTo = message.replyTo;
            reply.what = 99;
            // A second request while a query runs gets obj false and starts nothing.
            if (!service.updating) {
                reply.obj = true;
                service.startUpdateQuery();
            } else {
                reply.obj = false;
            }
            service.sendReply(reply);
            break;

        case 2:
            // Setting updating first keeps code 1 from starting a query during the cancel.
            service.updating = true;
            service.cancelUpdate();
            break;

        case 3:
            service.updating = true;
            UpdateInfo updateInfo = AppInfoUtil.getUpdateInfo(service);
            // With no stored update info, the flag is cleared and nothing else happens.
            if (updateInfo == null) {
                service.updating = false;
                break;
            }
            // Policy 4 is the only value handled with true.
            if (updateInfo.policy == 4) {
                service.handleUpdate(updateInfo, true);
            } else {
                service.handleUpdate(updateInfo, false);
            }
            break;

        case 4:
            UpdateApkFile apkFile = AppInfoUtil.getUpdateApkFile(service);
            service.handleApkFile(apkFile);
            break;

        case 5:
            // QueryThread posts this message for policies 1 and 2.
            service.updating = false;
            Intent intent = new Intent(service, UpdateDialogActivity.class);
            ActivityHelper.startActivitySafely(service, intent, "UpdateDialogActivity");
            break;

        case 6:
            UpdateApkFile storedApkFile = AppInfoUtil.getUpdateApkFile(service);
            service.showApkInfo(storedApkFile);
            break;

        case 7:
            service.updating = false;
            service.stopSelf();
            service.onServiceStopped();
            // The client is dropped last, after onServiceStopped has run.
            service.replyTo = null;
            break;
        }
    }
}
