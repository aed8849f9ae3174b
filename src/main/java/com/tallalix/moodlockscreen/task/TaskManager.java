package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton that starts the app's background tasks.
 */
public class TaskManager {

    /**
     * With a single worker thread, update-state checks run one at a time in submission order.
     * Other tasks go through execute() instead.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private TaskManager() {
    }

    /**
     * Creates the instance on first use. The lock keeps two first callers from each building one.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public static ResourceReportTask startResourceReport(Context context, List<AppUpdateInfo> resList) {
        ResourceReportTask resourceReportTask = new ResourceReportTask(context, resList);
        resourceReportTask.execute(new Void[0]);
        return resourceReportTask;
    }

    public static DeCompressTask startDecompress(HashMap<Integer, String> zipPaths, Context context, ResultCallback<Boolean> callback) {
        // The broadcast and ready flag happen before the task is queued, so they occur even when
        // zipPaths is null or empty.
        context.sendBroadcast(new Intent("android.intent.action.START_DECOMPRESS"));
        LockscreenApplication.instance.setReady(true);
        DeCompressTask decompressZipTask = new DeCompressTask(context, callback);
        decompressZipTask.setZipPaths(zipPaths);
        decompressZipTask.execute(new Void[0]);
        return decompressZipTask;
    }

    public final AsyncTask startTask(TaskType taskType, Context context, ResultCallback<?> callback) {
        AsyncTask task = null;
        // Switches on a case number looked up by constant name. An unmapped type gets 0, matches
        // no case, and the method returns null.
        switch (getTypeOrdinals()[taskType.ordinal()]) {
            case 1:
                RequestUpdateStateTask requestUpdateStateTask = new RequestUpdateStateTask(context, (ResultCallback<Boolean>) callback);
                task = requestUpdateStateTask;
                requestUpdateStateTask.executeOnExecutor(executor, new Void[0]);
                break;
            case 2:
                RequestSubscribeInfoTask requestSubscribeInfoTask = new RequestSubscribeInfoTask(context, (ResultCallback<List<SubscribeItem>>) callback);
                task = requestSubscribeInfoTask;
                requestSubscribeInfoTask.execute(new Void[0]);
                break;
            case 3:
                RequestDownloadDetailTask requestDownloadDetailTask = new RequestDownloadDetailTask(context, (ResultCallback<List<AppUpdateInfo>>) callback);
                task = requestDownloadDetailTask;
                requestDownloadDetailTask.execute(new Void[0]);
                break;
            case 4:
                // The callback is not passed to the version check, so it is ignored for this type.
                AppVersionCheckTask appVersionCheckTask = new AppVersionCheckTask(context);
                task = appVersionCheckTask;
                appVersionCheckTask.execute(new Void[0]);
                break;
            case 5:
                DecompressZipTask decompressZipTask = new DecompressZipTask(context, (ResultCallback<String>) callback);
                task = decompressZipTask;
                decompressZipTask.execute(new Void[0]);
        }
        return task;
    }

    /**
     * Builds the constant-to-case table once and caches it. A constant no longer present in
     * TaskType throws NoSuchFieldError, which is caught and leaves its slot at 0.
     */
    private static int[] getTypeOrdinals() {
        int[] arrayOfInt = typeOrdinals;
        if (arrayOfInt == null) {
            arrayOfInt = new int[TaskType.values().length];
            try {
                arrayOfInt[TaskType.APP_VERSION_CHECK.ordinal()] = 4;
            } catch (NoSuchFieldError localNoSuchFieldError1) {}
            try {
                arrayOfInt[TaskType.DOWNLOAD_INFO_DETAIL.ordinal()] = 3;
            } catch (NoSuchFieldError localNoSuchFieldError2) {}
            try {
                arrayOfInt[TaskType.RELEASE_BUILDIN_RES.ordinal()] = 5;
            } catch (NoSuchFieldError localNoSuchFieldError3) {}
            try {
                arrayOfInt[TaskType.SUBSCRIBE_INFO.ordinal()] = 2;
            } catch (NoSuchFieldError localNoSuchFieldError4) {}
            try {
                arrayOfInt[TaskType.UPDATE_STATE.ordinal()] = 1;
            } catch (NoSuchFieldError localNoSuchFieldError5) {}
            typeOrdinals = arrayOfInt;
        }
        return arrayOfInt;
    }

    private static TaskManager instance;
    private static int[] typeOrdinals;

}
