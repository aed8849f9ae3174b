/*
 * Handles messages posted by StatisticalDataService. Message 2 walks the business numbers saved in
 * preferences and, for each one whose upload interval has elapsed, starts an UploadTask on the
 * shared thread pool. Message 0 only logs an upload failure. The service context and the static
 * startEventFlag are read when the message is handled, so the flag reflects the most recent start
 * intent.
 */
package com.tallalix.statisticaldata.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.tallalix.statisticaldata.net.FileUtil;
import com.tallalix.statisticaldata.net.StatisticsNet;
import com.tallalix.statisticaldata.net.UploadTask;

import java.util.Set;

final class ServiceHandler extends android.os.Handler{
    final StatisticalDataService service;

    ServiceHandler(StatisticalDataService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 0:
                StatisticsNet.log(" upload file fail --- ");
                break;
            case 2:
                // A null set means no business numbers are stored yet, so no upload runs.
                Set<String> businessNumSet = StatisticsNet.getPrefSet(service.serviceContext, "businessNumSet");
                if (businessNumSet != null) {
                    for (String businessNum : businessNumSet) {
                        Context mContext = service.serviceContext;
                        boolean startEventFlag= StatisticalDataService.startEventFlag;
                        // Each business number has its own preference keys, made by appending
                        // "upday" and "uprate" to it; for example "12" uses "12upday" and
                        // "12uprate".
                        if (StatisticsNet.isIntervalElapsed(mContext, businessNum + "upday", businessNum + "uprate", startEventFlag))
                            new UploadTask(new FileUtil()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, businessNum, mContext);
                    }
                }
                break;
            default:break;
        }
    }
}
