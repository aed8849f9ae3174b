/*
 * Lazily created single instance that owns one UpdateWorker and passes status queries and enqueued
 * APK files straight to it.
 */
package com.tallalix.moodlockscreen.update;

import com.tallalix.moodlockscreen.service.UpdateSelfService;

public final class UpdateManager {
    private static UpdateManager instance;
    private UpdateWorker updater;

    private UpdateManager(UpdateSelfService service) {
        updater = new UpdateWorker(service);
    }

    /**
     * The service is used only on the first call; later calls return the same instance and ignore
     * it.
     */
    public static UpdateManager getInstance(UpdateSelfService service) {
        if(UpdateManager.instance == null) {
            UpdateManager.instance = new UpdateManager(service);
        }

        return UpdateManager.instance;
    }

    public final int getStatus() {
        return this.updater.getStatus();
    }

    public final int enqueue(UpdateApkFile file) {
        return updater.enqueue(file);
    }
}
