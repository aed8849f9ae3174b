/*
 * Runs downloads through a singleton that init(Context) sets up once. enqueue() stores a
 * DownloadInfo record with dbManager, wraps it in a DownloadTask keyed by its id in the tasks
 * table, and submits it to a single-thread executor, so files download one at a time. Task events
 * return on the main thread through eventHandler to a DownloadTaskCallback. handler's message 0
 * starts ProgressPollCallback, and pollingActive keeps a second poll chain from starting. stop(),
 * resume(), stopDownload() and cancelAll() change task states; reset() and removeDownloads() also
 * delete stored records.
 */
package com.tallalix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tallalix.download.core.DownloadFile;
import com.tallalix.download.core.DownloadInfo;
import com.tallalix.download.db.DownloadDBManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine: one task per enqueued file, fetched one after another on a worker thread,
 * each with its record in DownloadDBManager and its events relayed by a DownloadTaskCallback.
 * While tasks run, the progress notification (id 100) is refreshed every 700 ms.
 */
public final class DownloadManager {
    private static DownloadManager instance = null;

    private final Context context;
    /**
     * Holds the live tasks by download id. SparseArray keeps its keys ascending, so valueAt(0) is
     * always the lowest id.
     */
    final SparseArray<TaskEntry> tasks = new SparseArray<TaskEntry>();
    final DownloadDBManager dbManager;
    DownloadListener listener;
    final Handler handler;
    final NotificationManager notificationManager;
    boolean showNotifications = false;
    /**
     * True while a poll chain runs. It is set before message 0 is sent, so repeated run() or
     * resume() calls start no second chain.
     */
    boolean pollingActive = false;
    private PendingIntent notificationIntent;
    private ExecutorService executor;
    /** Delivers the tasks' events; apart from handler, whose message 0 is the poll. */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        this.context = context;
        dbManager = new DownloadDBManager(context);
        handler = new Handler(Looper.getMainLooper(), new ProgressPollCallback(this, (byte) 0));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        executor = Executors.newSingleThreadExecutor();
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context because the singleton outlives any one activity; later
            // calls are ignored, even with another context.
            instance = new DownloadManager(context.getApplicationContext());
        }
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Records the file and starts fetching it. The file lands in the folder named by
     * file.getName(), under the last path segment of its URL.
     */
    public DownloadInfo enqueue(DownloadFile file) {
        DownloadInfo info = new DownloadInfo();
        info.setId(dbManager.getNextId());
        info.setUrl(file.getPath());
        info.setDestination(file.getName());
        info.setName(file.getPath().substring(file.getPath().lastIndexOf('/') + 1));
        info.setSize(file.getLength());
        info.setStartTime(new Date());
        dbManager.insert(info);
        run(info);
        return info;
    }

    private void run(DownloadInfo info) {
        DownloadTask task = new DownloadTask(info, new DownloadTaskCallback(this, info.getId()), eventHandler);
        // The task enters the table before it is executed, so getProgress() and getDownloadInfo()
        // see it while it waits in the queue.
        tasks.put(info.getId(), new TaskEntry(info, task));
        // start() swaps in a fresh executor if the current one is shut down, because execute() on
        // a shut-down executor throws RejectedExecutionException.
        start();
        executor.execute(task);
        if (!pollingActive) {
            pollingActive = true;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Makes the manager ready to run tasks again after stop().
     */
    public void start() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Ties the manager to the progress notification.
     */
    public void bind() {
        showNotifications = true;
    }

    /**
     * Pauses every task and stops polling; resume() fetches them again.
     */
    public void stop() {
        for (int i = 0; i < tasks.size(); i++) {
            // pause() only affects waiting or running tasks. A task paused while still queued
            // exits as soon as the executor reaches it.
            tasks.valueAt(i).task.pause();
        }
        stopPolling();
    }

    /**
     * Fetches each paused task again from the start.
     */
    public void resume() {
        for (int i = 0; i < tasks.size(); i++) {
            TaskEntry entry = tasks.valueAt(i);
            // restart() succeeds only for paused tasks and skips ended or discarded ones; requeued
            // tasks run one after another on the single thread.
            if (entry.task.restart()) {
                start();
                executor.execute(entry.task);
                if (!pollingActive) {
                    pollingActive = true;
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    public void stopDownload(int id) {
        TaskEntry entry = tasks.get(id);
        if (entry != null) {
            // An unknown id is ignored, and a paused task stays in the table for resume().
            entry.task.pause();
        }
    }

    /**
     * Discards every task; their records stay.
     */
    public void cancelAll() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.valueAt(i).task.discard();
        }
        // Once the table is cleared, later resume() or stopDownload() calls find nothing; running
        // tasks stop after their next read.
        tasks.clear();
        // Drops any pending poll message before the progress notification is cancelled.
        handler.removeMessages(0);
        removeNotification();
    }

    /**
     * Forgets every task and record, ready for a new round.
     */
    public void reset() {
        cancelAll();
        dbManager.clear();
    }

    public void removeDownloads(int[] ids) {
        for (int id : ids) {
            TaskEntry entry = tasks.get(id);
            if (entry != null) {
                entry.task.discard();
                tasks.remove(id);
            }
            dbManager.delete(id);
        }
    }

    /**
     * The running task's record, else the stored one; null for an unknown id.
     */
    public DownloadInfo getDownloadInfo(int id) {
        TaskEntry entry = tasks.get(id);
        return entry != null ? entry.info : dbManager.getDownloadInfo(id);
    }

    public List<DownloadInfo> getDownloadList() {
        // Reads the stored records only, not the in-memory copies held by live entries.
        return dbManager.getAll();
    }

    /**
     * The bytes received over the bytes expected of all current tasks, in percent.
     */
    public int getProgress() {
        long total = 0;
        long done = 0;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadInfo info = tasks.valueAt(i).info;
            total += info.getSize();
            // A record with status 2 counts as fully received. Example: sizes 1000 (status 2) and
            // 3000 (1500 downloaded) give done 2500 of total 4000, and 2500*100/4000 = 62 after
            // integer division.
            done += info.getStatus() == 2 ? info.getSize() : info.getDownloadedSize();
        }
        // With no tasks, or sizes that sum to 0, the result is 0 instead of a division by zero.
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    public void setNotificationIntent(PendingIntent intent) {
        notificationIntent = intent;
    }

    public void addListener(DownloadListener listener) {
        // Keeps one listener only; a later call replaces the earlier one.
        this.listener = listener;
    }

    void updateNotification() {
        // Nothing is shown until bind() has been called, and nothing while the table is empty.
        if (showNotifications && tasks.size() > 0) {
            int progress = getProgress();
            // Titled with the name of the lowest-id task, and ongoing, so the user cannot swipe it
            // away.
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(tasks.valueAt(0).info.getName())
                    .setContentText(progress + "%")
                    .setProgress(100, progress, false)
                    .setContentIntent(notificationIntent)
                    .setOngoing(true)
                    .build();
            notificationManager.notify(100, notification);
        }
    }

    void stopPolling() {
        pollingActive = false;
    }

    void showCompletion(int failedCount) {
        // Uses id 101, apart from the progress notification, so cancelling 100 leaves it in place;
        // auto-cancel removes it when tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(failedCount == 0 ? "Download complete" : failedCount + " download(s) failed")
                .setContentIntent(notificationIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(101, notification);
    }

    void removeNotification() {
        // Also clears pollingActive, so the next run() starts polling again.
        pollingActive = false;
        notificationManager.cancel(100);
    }
}
