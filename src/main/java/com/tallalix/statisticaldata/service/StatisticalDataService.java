/*
 * Unbound service that, for each non-null start intent, stores in a static flag whether the
 * "startEvent" extra equals 1. It then posts message 2 to its ServiceHandler, which starts any
 * uploads that are due.
 */
package com.tallalix.statisticaldata.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class StatisticalDataService extends Service{
    private Handler handler=null;
    /**
     * Static so ServiceHandler can read it without an instance; every start overwrites it, so the
     * latest intent wins.
     */
    static boolean startEventFlag=false;
    Context serviceContext=null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext=this;
        handler=new ServiceHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the flag unchanged and posts no message.
        if(intent != null) {
            startEventFlag =(intent.getIntExtra("startEvent",0) == 1);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
