/*
 * Requests the subscription category list in the background, parses it into SubscribeItem objects
 * and hands them to the optional callback once done, then releases the context.
 */
package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.settings.SubscribeItem;

import java.util.List;

public class RequestSubscribeInfoTask extends AsyncTask {
    private Context context;
    private ResultCallback<List<SubscribeItem>> callback = null;

    public RequestSubscribeInfoTask(Context context) {
        this.context = context;
    }

    public RequestSubscribeInfoTask(Context context, ResultCallback<List<SubscribeItem>> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String json = UpdateClient.requestSubscribeInfo(context);
        // The response goes to parseTypeList as it is, even when null; succeed below is false only
        // if parseTypeList returns null.
        List<SubscribeItem> subscribItems = UpdateClient.parseTypeList(json);
        return subscribItems;
    }

    @Override
    protected void onPostExecute(Object object) {
        List<SubscribeItem> result = (List<SubscribeItem>) object;
        super.onPostExecute(result);
        boolean status = (result != null);
        if (callback != null && !this.isCancelled()) {
            callback.onResult(status, result);
        }
        context = null;
    }
}
