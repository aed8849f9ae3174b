/*
 * Asks UpdateClient in the background whether subscribed resources need updating and logs the
 * answer. The same Boolean goes to the callback as both the success flag and the data, and the
 * context is released afterwards.
 */
package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallalix.moodlockscreen.cleanup.UpdateClient;

public class RequestUpdateStateTask extends AsyncTask {

    private Context context;
    private ResultCallback<Boolean> callback = null;

    public RequestUpdateStateTask(Context context) {
        this.context = context;
    }

    public RequestUpdateStateTask(Context context, ResultCallback<Boolean> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean isNeedUpdateRes = UpdateClient.checkSubscribeUpdate(context);
        Log.i("devuser doInBackground isNeedUpdateRes ", " " + isNeedUpdateRes);
        return isNeedUpdateRes;
    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground always returns a boxed boolean, so this unboxing never meets null.
        boolean result = (Boolean) o;
        super.onPostExecute(result);
        if (callback != null && !this.isCancelled()) {
            callback.onResult(result, result);
        }
        context = null;
    }

}
