/*
 * Fetches download details in the background, parses them into AppUpdateInfo items and passes them
 * to the optional callback when done. A failed request, seen as a null JSON string, gives a null
 * list, which the callback receives with succeed false.
 */
package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;

import java.util.List;

public class RequestDownloadDetailTask extends AsyncTask {
    private Context context;
    private ResultCallback<List<AppUpdateInfo>> callback = null;

    public RequestDownloadDetailTask(Context context) {
        this.context = context;
    }

    public RequestDownloadDetailTask(Context context, ResultCallback<List<AppUpdateInfo>> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String json = UpdateClient.requestDownloadInfo(context);
        List<AppUpdateInfo> updateItems = null;
        if (json != null) {
            updateItems = UpdateClient.parseJournalScreenList(json);
        }
        return updateItems;
    }

    @Override
    protected void onPostExecute(Object object) {
        List<AppUpdateInfo> result = (List<AppUpdateInfo>) object;
        super.onPostExecute(result);
        // Success means only that a list came back; an empty list still counts as success.
        boolean status = (result != null);
        if (callback != null && !this.isCancelled()) {
            callback.onResult(status, result);
        }
        context = null;
    }
}
