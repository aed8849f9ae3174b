package com.tallalix.moodlockscreen.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tallalix.moodlockscreen.cleanup.UpdateClient;
import com.tallalix.moodlockscreen.update.AppUpdateInfo;

import java.util.List;

/**
 * Reports the ids of the given resources as one comma-separated list. Nothing is sent
 * when the list is null or empty.
 */
public final class ResourceReportTask extends AsyncTask {

    private Context context;
    private List<AppUpdateInfo> resources;
    private boolean running = false;

    public ResourceReportTask(Context context, List<AppUpdateInfo> resList) {
        this.context = context;
        resources = resList;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (resources != null && resources.size() > 0) {
            String ids = "";
            for (AppUpdateInfo info : resources) {
                ids += info.getId() + ",";
            }
            // The list is non-empty here, so there is always a trailing comma to drop, e.g. ids
            // 3 and 7 give "3,7".
            ids = ids.substring(0, ids.length()- 1);
            UpdateClient.queryByIds(ids);
        }
        return true;
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
        context = null;
    }
}
