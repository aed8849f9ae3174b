/*
 * Starts this package's background tasks and passes callbacks to them. startTask, reached through
 * the lazily created single instance, picks a task class from a TaskType and starts it. The static
 * helpers start resource reporting and decompression directly. Only UPDATE_STATE tasks go through
 * the private single-thread executor; the rest use AsyncTask.execute.
 */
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

public class TaskManager {

    /**
     * With one thread, update-state checks run one after another in the order they are started.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private TaskManager() {
    }

    /**
     * Created on the first call; only startTask needs this instance, while the static starters do
     * not.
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
        resourceReportTask.execute();
        return resourceReportTask;
    }

    public static DeCompressTask startDecompress(HashMap<Integer, String> zipPaths, Context context, ResultCallback<Boolean> callback) {
        // The start broadcast and the application's ready flag are set before the task starts, so
        // receivers hear of it before any zip is opened.
        context.sendBroadcast(new Intent("android.intent.action.START_DECOMPRESS"));
        LockscreenApplication.instance.setReady(true);
        DeCompressTask decompressTask = new DeCompressTask(context, callback);
        decompressTask.setZipPaths(zipPaths);
        decompressTask.execute();
        return decompressTask;
    }

    /**
     * The callback is cast unchecked to the type the chosen task expects: Boolean for
     * UPDATE_STATE, List<SubscribeItem> for SUBSCRIBE_INFO, List<AppUpdateInfo> for
     * DOWNLOAD_INFO_DETAIL and String for RELEASE_BUILDIN_RES, while APP_VERSION_CHECK ignores it.
     * Every TaskType constant has a case, so the returned task is non-null.
     */
    public final AsyncTask startTask(TaskType taskType, Context context, ResultCallback<?> callback) {
        AsyncTask task = null;
        switch (taskType) {
            case UPDATE_STATE:
                RequestUpdateStateTask requestUpdateStateTask = new RequestUpdateStateTask(context, (ResultCallback<Boolean>) callback);
                task = requestUpdateStateTask;
                requestUpdateStateTask.executeOnExecutor(executor);
                break;
            case SUBSCRIBE_INFO:
                RequestSubscribeInfoTask requestSubscribeInfoTask = new RequestSubscribeInfoTask(context, (ResultCallback<List<SubscribeItem>>) callback);
                task = requestSubscribeInfoTask;
                requestSubscribeInfoTask.execute();
                break;
            case DOWNLOAD_INFO_DETAIL:
                RequestDownloadDetailTask requestDownloadDetailTask = new RequestDownloadDetailTask(context, (ResultCallback<List<AppUpdateInfo>>) callback);
                task = requestDownloadDetailTask;
                requestDownloadDetailTask.execute();
                break;
            case APP_VERSION_CHECK:
                AppVersionCheckTask appVersionCheckTask = new AppVersionCheckTask(context);
                task = appVersionCheckTask;
                appVersionCheckTask.execute();
                break;
            case RELEASE_BUILDIN_RES:
                DecompressZipTask decompressZipTask = new DecompressZipTask(context, (ResultCallback<String>) callback);
                task = decompressZipTask;
                decompressZipTask.execute();
        }
        return task;
    }

    private static TaskManager instance;

}
