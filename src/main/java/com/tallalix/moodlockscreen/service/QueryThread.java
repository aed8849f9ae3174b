/*
 * Runs the app self-update check off the main thread and reports the result to the registered
 * client. A check result of 0 marks the check done, notifies code 1 and acts on the stored update
 * info by policy. A result of 2 notifies code 3. A result of 1 notifies code 2 and clears the
 * checked flag. updating is cleared as soon as check returns, so handler message 1 can start
 * another query.
 */
package com.tallalix.moodlockscreen.service;

import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.update.AppInfoUtil;
import com.tallalix.moodlockscreen.update.UpdateInfo;

final class QueryThread extends Thread {
    final UpdateSelfService service;

    QueryThread(UpdateSelfService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        AppInfoUtil.logInfo("updateService", "onReceive", "mQueryThread start!");
        int state = service.checker.check();
        service.updating = false;
        AppInfoUtil.logInfo("updateService", "onReceive", "mQueryThread result = " + state);
        if (state == 0) {
            SettingsPrefs.setUpdateChecked(true);
            // Without a registered client, only the checked flag is set and no further handling
            // happens.
            if (service.replyTo != null) {
                service.notifyClient(1);
                UpdateInfo updateInfo = AppInfoUtil.getUpdateInfo(service);
                int updateState = service.checkUpdateState(updateInfo);
                // Any positive state stops further handling; for example, state 1 returns without
                // saving state, while state 2 also cancels the update.
                if (updateState > 0) {
                    if (updateState == 2) {
                        service.cancelUpdate();
                    }
                    return;
                }
                // The update state is saved only when checkUpdateState returns zero or less.
                AppInfoUtil.saveUpdateState(service);
                if (updateInfo != null) {
                    if (updateInfo.policy == 1) {
                        // Any pending message 5 is removed first so only one is queued.
                        // Policies 1 and 2 are handled the same way.
                        service.handler.removeMessages(5);
                        service.handler.obtainMessage(5).sendToTarget();
                    } else if (updateInfo.policy == 2) {
                        service.handler.removeMessages(5);
                        service.handler.obtainMessage(5).sendToTarget();
                    } else if (updateInfo.policy == 4) {
                        // Policy 4 is handled directly on this thread instead of through the
                        // handler.
                        service.handleUpdate(updateInfo, true);
                    }
                }
            }
        } else if (state == 2) {
            if (service.replyTo != null) {
                service.notifyClient(3);
            }
        } else if (state == 1) {
            if (service.replyTo != null) {
                service.notifyClient(2);
            }
            SettingsPrefs.setUpdateChecked(false);
        }
        AppInfoUtil.logInfo("updateService", "onReceive", "mQueryThread end!");
    }
}
