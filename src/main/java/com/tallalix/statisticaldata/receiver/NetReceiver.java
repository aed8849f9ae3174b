/*
 * Reacts to wifi network-state broadcasts. On connect it starts StatisticalDataService with
 * startEvent 1 if some business has waited twice its interval. Otherwise it schedules the alarm
 * for the stored hour window, and AlarmReceiver then checks the single interval. Separately, it
 * launches ConfigRequestTask on the thread pool when the stored "day" differs from today. On any
 * state other than connected it cancels the alarm.
 */
package com.tallalix.statisticaldata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.tallalix.statisticaldata.alarm.StatisticalDataAlarm;
import com.tallalix.statisticaldata.net.StatisticsNet;
import com.tallalix.statisticaldata.net.ConfigRequestTask;
import com.tallalix.statisticaldata.service.StatisticalDataService;

import java.util.Set;

/**
 * @Description: 注册一个网络状态监听广播
 */
public class NetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable param = intent.getParcelableExtra("networkInfo");
            // Without the NetworkInfo extra nothing happens: no alarm change and no config
            // request.
            if(param==null){
                return;
            }

            NetworkInfo info=(NetworkInfo) param;
            NetworkInfo.State state = info.getState();
            // Any state other than CONNECTED, including CONNECTING, falls to cancelAlarm below.
            boolean isWifiNet = state == NetworkInfo.State.CONNECTED;
            StatisticalDataAlarm alarm = new StatisticalDataAlarm(context);
            if (isWifiNet) {
                String mainSwitch = StatisticsNet.getPref(context, "mainSwitch");
                Set<String> businessSet = null;
                boolean realRequest =false;
                // Any value other than "1" allows the check, including the empty value before any
                // config has been saved.
                if(!mainSwitch.equals("1")){
                    businessSet = StatisticsNet.getPrefSet(context, "businessNumSet");
                    if(businessSet!=null){
                        for(String bu:businessSet){
                            // pre is true, so twice the interval must pass: with uprate 2, at
                            // least 4 days since the stored "upday".
                            if(StatisticsNet.isIntervalElapsed(context,bu+"upday",bu+"uprate",true)){
                                realRequest = true;
                                break;
                            }
                        }
                    }
                }
                if(realRequest) {
                    Intent startIntent = new Intent(context, StatisticalDataService.class);
                    startIntent.putExtra("startEvent", 1);
                    context.startService(startIntent);
                }
                // The alarm is scheduled only when no upload started now; "8-22" becomes
                // scheduleAlarm(8, 22). With no stored window, no alarm is set.
                if(!realRequest) {
                    String timeQuantum = StatisticsNet.getPref(context, "timeQuantum");
                    String[] dataArr = timeQuantum.split("-");
                    if(dataArr.length==2){
                        alarm.scheduleAlarm(Integer.parseInt(dataArr[0]),Integer.parseInt(dataArr[1]));
                    }
                }
                // This runs whether or not an upload started. isNewDay compares against "day",
                // which parseServerConfig stamps, so once that has run, later connects on the same
                // day skip the request.
                if (StatisticsNet.isNewDay(context)) {
                    new ConfigRequestTask(new StatisticsNet()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }else{
                    StatisticsNet.log(" ---time --time --time--");
                }
            } else{
                // Leaving the connected state stops the periodic alarm until wifi connects again.
                alarm.cancelAlarm();
            }
        }

    }
}
