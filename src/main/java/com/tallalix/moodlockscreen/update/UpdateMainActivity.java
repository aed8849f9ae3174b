/*
 * Drives the update screen: it checks the network and starts UpdateTask, lists the update zips
 * from UpdateZipList with page dots and a total size, and starts or stops the download through the
 * lockscreen service by broadcasts. DownloadReceiver is registered for the decompress, success,
 * failure and progress actions while the activity lives. restoreDownloadState rebuilds the state
 * from the download ids in the download table and the download manager. The UpdateState field, set
 * under lock during that rebuild, decides what onResume and onPause do, and a HandlerThread
 * supplies workerHandler.
 */
package com.tallalix.moodlockscreen.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.download.DownloadManager;
import com.tallalix.download.core.DownloadInfo;
import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;
import com.tallalix.moodlockscreen.settings.SubscribeItem;
import com.tallalix.moodlockscreen.settings.SubscribeSortList;
import com.tallalix.moodlockscreen.task.TaskManager;
import com.tallalix.moodlockscreen.task.TaskType;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.FileBitmapSource;
import com.tallalix.moodlockscreen.widget.ScreenHorizontalScrollView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateMainActivity extends Activity {

    /**
     * Maps each download URL to its local path, destination plus separator plus name, filled by
     * restoreDownloadState for downloading, finished and failed entries.
     */
    HashMap<String, String> fileNames = new HashMap<String, String>();
    LinearLayout container;
    /**
     * 网络不可用时的提示
     */
    TextView networkTip;
    LinearLayout pageIndexContainer;
    LayoutInflater inflater;
    ProgressBar progressBar;
    TextView updateText;
    TextView tipsText;
    ProgressBar loadingProgress;
    // Update button
    RelativeLayout updateButton;
    // Scroll images
    ImageCache imageLoader;
    List<ImageView> pageIndicators;
    // Total download file size
    long totalSize = 0;
    DownloadManager downloadManager = DownloadManager.getInstance();
    /**
     * Set when loading was skipped for lack of network, so it is retried on resume.
     */
    private boolean pendingUpdate = false;
    private IntentFilter filter;
    /**
     * Being downloaded zip files, the key is downloadId.
     */
    LongSparseArray<Integer> downloadStates;
    private DownloadReceiver receiver;
    /**
     * Pointed to the update task
     */
    private AsyncTask loadTask;
    /**
     * Update file list
     */
    UpdateZipList zipList;
    /**
     * Status of update
     */
    UpdateState state = UpdateState.IDLE;
    boolean enabled = true;
    /**
     * Object lock
     */
    Object lock = new Object();
    /**
     * Handler in the UI thread.
     */
    Handler uiHandler = new UpdateMainHandler(this);
    /**
     * Work handler.
     */
    Handler workerHandler;
    /**
     * work thread.
     */
    private HandlerThread updateThread;
    /**
     * Horizontal scroll
     */
    private ScreenHorizontalScrollView scrollView;
    RelativeLayout scrollParent;
    private TextView titleText;
    private View.OnClickListener clickListener = new UpdateMainClickListener(this);
    /**
     * Format of the version tips text
     */
    String versionTips;

    /**
     * Exit update activity
     */
    final void exit() {
        imageLoader.clear();
        finish();
    }

    /**
     * Check network status, and start update task if network is available
     */
    final void checkNetworkAndLoad() {
        // With a network the tip is hidden, the spinner shown and UpdateTask started; without one,
        // pendingUpdate makes onResume call this again.
        if (AppUtil.isNetworkAvailable(this)) {
            pendingUpdate = false;
            networkTip.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            new UpdateTask(this, (byte) 0).execute();
        } else {
            scrollParent.setVisibility(View.INVISIBLE);
            networkTip.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            pendingUpdate = true;
        }
    }

    /**
     * Fill the scroll view and the page indicators with the zip items, and show the total size.
     */
    static void showZipItems(UpdateMainActivity activity) {
        // The zip sizes are summed only when totalSize is still 0, so sizes already added by
        // restoreDownloadState are not counted twice.
        boolean sizeKnown = activity.totalSize > 0L;
        // A null or empty list leaves the existing rows, dots and size text untouched.
        if (activity.zipList.getZipItems() != null && activity.zipList.getZipItems().size() > 0) {
            activity.container.removeAllViews();
            activity.pageIndexContainer.removeAllViews();
            activity.pageIndicators.clear();
            // One holder is reused for every row; it only carries the views while each row is
            // filled.
            ScrollItemHolder holder = new ScrollItemHolder(activity);
            // Each item inflates one row and adds one dot, so container and pageIndexContainer end
            // up with as many children as the list has items.
            for (int index = 0; index < activity.zipList.getZipItems().size(); index++) {
                View view = activity.inflater.inflate(R.layout.update_scrollview_item, null);
                holder.image = (ImageView) view.findViewById(R.id.update_scroll_image);
                activity.imageLoader.loadImage(holder.image, R.drawable.loading_pic_big,
                        new FileBitmapSource(activity.zipList.getZipItems().get(index).getPreviewUrl(),
                                activity.zipList.getZipItems().get(index).getPreviewUrl()));
                holder.title = (TextView) view.findViewById(R.id.update_scroll_title);
                holder.count = (TextView) view.findViewById(R.id.update_scroll_count);
                holder.brief = (TextView) view.findViewById(R.id.update_scroll_brief);
                AppUpdateInfo item = activity.zipList.getZipItems().get(index);
                holder.title.setText(item.getTypeName());
                holder.count.setText("(" + item.getZipCount() + ")");
                holder.brief.setText(activity.zipList.getZipItems().get(index).getBrief());
                activity.container.addView(view);
                // Only the last of two or more items gets a right margin of 15; a single item
                // keeps the layout default.
                if (index > 0 && index == activity.zipList.getZipItems().size() - 1) {
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = 15;
                }
                if (!sizeKnown) {
                    // getZipSize is a string, so a non-numeric value throws NumberFormatException
                    // here.
                    activity.totalSize += Long.parseLong(activity.zipList.getZipItems().get(index).getZipSize());
                }
                ImageView indicator = new ImageView(activity);
                indicator.setImageResource(R.drawable.page_point_green_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each dot gets a left margin from the update_page_index_point_margin dimension,
                // cut to whole pixels by the cast.
                params.leftMargin = (int) activity.getResources().getDimension(R.dimen.update_page_index_point_margin);
                indicator.setLayoutParams(params);
                if (index != 0) {
                    indicator.setEnabled(false);
                }
                activity.pageIndicators.add(indicator);
                activity.pageIndexContainer.addView(indicator);
            }
            activity.container.requestLayout();
            if (activity.totalSize != 0L) {
                String sizeText = "";
                DecimalFormat format = new DecimalFormat("#.00");
                // Below 1024 the size is shown as a bare number, below 1048576 in K, otherwise in
                // M with two decimals; e.g. 3145728 bytes gives 3145728 / 1048576 = 3.00M, and
                // 1536 gives 1.50K.
                if (activity.totalSize < 1024L) {
                    sizeText = "" + activity.totalSize;
                } else if (activity.totalSize >= 1024L && activity.totalSize < 1048576L) {
                    sizeText = format.format(activity.totalSize * 1.0F / 1024.0F) + "K";
                } else if (activity.totalSize >= 1048576L) {
                    sizeText = format.format(activity.totalSize * 1.0F / 1048576.0F) + "M";
                }
                // The size text is the only argument given to the versionTips format.
                activity.tipsText.setText(String.format(activity.versionTips, sizeText));
            }
        }
    }

    /**
     * Check if all zip files download finished, including the one that had already been downloaded.
     *
     * @return true if every download has finished
     */
    final boolean allDownloadsFinished() {
        // An empty downloadStates map counts as all finished.
        boolean flag = true;
        for (int i = 0; i < downloadStates.size(); i++) {
            final int status = downloadStates.valueAt(i);
            // If any status not finished, return false.
            if (status != 0) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Stop the running download and reset the update button.
     */
    static void stopDownload(UpdateMainActivity activity) {
        // Pending message 2 is removed first, so no queued one runs after the button has been
        // reset.
        activity.uiHandler.removeMessages(2);
        activity.updateText.setText(activity.getString(R.string.textview_update));
        // The bar is filled to 100 while the button text returns to the update label.
        activity.progressBar.setProgress(100);
        activity.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.stop_download"));
        activity.state = UpdateState.IDLE;
    }

    /**
     * Start the download, through the lockscreen service if it is not running yet.
     */
    static void startDownload(UpdateMainActivity activity) {
        activity.progressBar.setProgress(0);
        activity.updateText.setText(activity.getString(R.string.download_cancel));
        // A running LockscreenService is told by broadcast; otherwise it is started with the
        // startDownload extra set, so the request travels with the start intent.
        if (AppUtil.isServiceRunning(activity.getApplicationContext(),
                "com.tallalix.moodlockscreen.service.LockscreenService")) {
            activity.sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.start_download"));
        } else {
            Intent intent = new Intent(activity, LockscreenService.class);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("com.tallalix.lockscreen.startDownload", true);
            activity.startService(intent);
        }
        // The state becomes UPDATING right away, before any progress broadcast arrives.
        activity.state = UpdateState.UPDATING;
    }

    /**
     * Read the stored download ids and restore the update state from the download manager.
     */
    static void restoreDownloadState(UpdateMainActivity activity) {
        // A fresh map replaces the one from onCreate, so entries from an earlier call do not
        // linger.
        activity.downloadStates = new LongSparseArray<>();
        Cursor cursor = activity.getApplicationContext().getContentResolver()
                .query(MagazineContract.downloadUri, null, null, null, null);
        // With no cursor or no rows, state and totalSize keep their current values.
        if (cursor != null && cursor.getCount() > 0) {
            List<Integer> downloadIds = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The downloadId column of every row is collected first, so the cursor is fully
                // read before any download manager lookups.
                downloadIds.add(cursor.getInt(cursor.getColumnIndex("downloadId")));
                cursor.moveToNext();
            }
            if (downloadIds.size() > 0) {
                // The whole rebuild runs under lock, starting from IDLE and a zero total.
                synchronized (activity.lock) {
                    activity.state = UpdateState.IDLE;
                    activity.totalSize = 0L;
                    boolean failed = false;
                    for (int index = 0; index < downloadIds.size(); index++) {
                        int downloadId = downloadIds.get(index);
                        // A missing DownloadInfo counts as a failure, just like statuses 3 and 4.
                        DownloadInfo info = activity.downloadManager.getDownloadInfo(downloadId);
                        if (info != null) {
                            String url = info.getUrl();
                            // The path joins destination and name with the platform separator,
                            // e.g. /sdcard/x and a.zip give /sdcard/x/a.zip.
                            String path = info.getDestination() + File.separator + info.getName();
                            int status = info.getStatus();
                            long size = info.getSize();
                            // 1, 5: downloading; 2: finished; 3, 4: failed
                            switch (status) {
                                case 1:
                                case 5:
                                    {
                                        activity.downloadStates.put(downloadId, 1);
                                        activity.fileNames.put(url, path);
                                        // Only downloading and finished entries add to totalSize;
                                        // a failed entry adds nothing, and any failure zeroes the
                                        // total afterwards.
                                        activity.totalSize += size;
                                        activity.state = UpdateState.UPDATING;
                                        break;
                                    }
                                case 2:
                                    {
                                        activity.downloadStates.put(downloadId, 0);
                                        activity.fileNames.put(url, path);
                                        activity.totalSize += size;
                                        break;
                                    }
                                case 3:
                                case 4:
                                    {
                                        failed = true;
                                        activity.fileNames.put(url, path);
                                        activity.downloadStates.put(downloadId, 5);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        } else {
                            failed = true;
                            activity.downloadStates.put(downloadId, 5);
                        }
                    }
                    Log.i("UpdateMain",
                            "download file count:" + activity.downloadStates.size() + ",totalsize:"
                            + activity.totalSize / 1024.0F / 1024.0F);
                    // Order of decision: any failure gives FAILED and resets the manager;
                    // otherwise all-zero states give FINISH; otherwise the state stays UPDATING if
                    // a download was in progress. E.g. states {0, 1} keep UPDATING, {0, 0} give
                    // FINISH and {0, 5} give FAILED.
                    if (failed) {
                        activity.totalSize = 0L;
                        activity.state = UpdateState.FAILED;
                        activity.downloadManager.reset();
                    } else if (activity.allDownloadsFinished()) {
                        activity.state = UpdateState.FINISH;
                    }
                    // While updating, the zip list is reloaded from the database, any pending
                    // message 1 is replaced by a single new one, and the bar shows the manager's
                    // progress cast to int.
                    if (activity.state == UpdateState.UPDATING) {
                        activity.updateText.setText(activity.getString(R.string.download_cancel));
                        activity.zipList.loadFromDatabase();
                        activity.uiHandler.removeMessages(1);
                        activity.uiHandler.obtainMessage(1).sendToTarget();
                        activity.progressBar.setProgress((int) activity.downloadManager.getProgress());
                    } else if (activity.state != UpdateState.FINISH) {
                        activity.downloadManager.reset();
                        activity.state = UpdateState.IDLE;
                    }
                }
            }
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Request the download details, or the subscribe info first when nothing is subscribed.
     */
    static void loadUpdateInfo(UpdateMainActivity activity) {
        // SubscribeSortList is loaded fresh from the application context on each call, and a null
        // list is handled the same way as an empty one.
        SubscribeSortList sortList = new SubscribeSortList(activity.getApplicationContext());
        sortList.loadItems();
        List<SubscribeItem> list = sortList.getItems();
        if (list != null && !list.isEmpty()) {
            TaskManager.getInstance()
                    .startTask(TaskType.DOWNLOAD_INFO_DETAIL, activity.getApplicationContext(),
                    new DetailInfoCallback(activity, (byte) 0));
        } else {
            TaskManager.getInstance()
                    .startTask(TaskType.SUBSCRIBE_INFO, activity.getApplicationContext(),
                    new SubscribeInfoCallback(activity, (byte) 0));
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        scrollParent = (RelativeLayout) findViewById(R.id.update_scrollview_parent);
        container = (LinearLayout) findViewById(R.id.update_container);
        networkTip = (TextView) findViewById(R.id.update_network_unavailable);
        updateButton = (RelativeLayout) findViewById(R.id.btnUpdate);
        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.updateProgress);
        updateText = (TextView) findViewById(R.id.updateTxt);
        tipsText = (TextView) findViewById(R.id.update_activity_tips);
        pageIndexContainer = (LinearLayout) findViewById(R.id.pageIndexParent);
        scrollView = (ScreenHorizontalScrollView) findViewById(R.id.update_scrollview);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        titleText.setText(R.string.lockscreen_update);

        // The title, the update button and the network tip share one click listener.
        updateButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        networkTip.setOnClickListener(clickListener);

        versionTips = getString(R.string.magazine_update_version_tips);

        downloadStates = new LongSparseArray<Integer>();
        pageIndicators = new ArrayList<ImageView>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        zipList = new UpdateZipList(getApplicationContext());

        imageLoader = ImageCache.getInstance(this);

        AppUtil.setStatusBarTint(this, (RelativeLayout) titleText.getParent());

        // The receiver is registered here and unregistered in onDestroy, so its broadcasts arrive
        // for the whole life of the activity, even while paused.
        receiver = new DownloadReceiver(this, (byte) 0);
        filter = new IntentFilter();
        filter.addAction("com.tallalix.moodlockscreen.action.decompress");
        filter.addAction("com.tallalix.moodlockscreen.action.download_success");
        filter.addAction("com.tallalix.moodlockscreen.action.download_failed");
        filter.addAction("com.tallalix.moodlockscreen.action.update_progress");
        registerReceiver(receiver, filter);

        checkNetworkAndLoad();

        scrollView.setOnPageChangeListener(new IndicatorListener(this, (byte) 0));

        // Create a working thread
        updateThread = new HandlerThread("Updating");
        updateThread.start();
        workerHandler = new Handler(updateThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        // The load task is cancelled with interruption before the receiver is unregistered and the
        // worker thread quits.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        unregisterReceiver(receiver);

        zipList = null;

        if (updateThread != null) {
            updateThread.quit();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending message 2 is dropped while paused, and in FINISH state the screen closes instead
        // of staying behind.
        uiHandler.removeMessages(2);
        if (state == UpdateState.FINISH) {
            exit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UPDATING leaves the bar as it is; UNZIP shows 95, FINISH shows 100 with the finish label
        // and clears the new-version flag, and any other state retries loading only if the last
        // attempt had no network.
        if (state != UpdateState.UPDATING) {
            if (state == UpdateState.UNZIP) {
                progressBar.setProgress(95);
            } else if (state == UpdateState.FINISH) {
                progressBar.setProgress(100);
                updateText.setText(getString(R.string.finish));
                SettingsPrefs.getInstance().setNewAvailable(false);
            } else if (pendingUpdate) {
                checkNetworkAndLoad();
            }
        }
    }

}
