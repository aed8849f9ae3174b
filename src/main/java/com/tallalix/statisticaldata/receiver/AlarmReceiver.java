/*
 * Runs on each alarm broadcast and starts StatisticalDataService with startEvent 0 only if all of
 * these hold: the current hour is inside the stored window, mainSwitch is "0", wifi is connected,
 * and at least one stored business has reached its upload interval.
 */
package com.tallalix.statisticaldata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.statisticaldata.net.StatisticsNet;
import com.tallalix.statisticaldata.service.StatisticalDataService;

import java.util.Calendar;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsNet.log(" ---alarm start --");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        //时间段格式为“开始小时-结束小时”
        String timeQuantum = StatisticsNet.getPref(context, "timeQuantum");
        // With "8-22", hour 7 or 23 returns early and hours 8 through 22 go on. With no stored
        // window, split yields one element and the hour check is skipped. Non-numeric parts throw
        // NumberFormatException.
        String[] quantumArr=timeQuantum.split("-");
        if(quantumArr.length==2&&(hour<Integer.parseInt(quantumArr[0])||hour>Integer.parseInt(quantumArr[1]))){
            return;
        }

        String mainSwitch = StatisticsNet.getPref(context,"mainSwitch");
        // Only an explicit "0" lets work go on here, so an empty, never-configured switch does
        // nothing. NetReceiver, by contrast, excludes only "1".
        if(mainSwitch.equals("0")) {
            if(!StatisticsNet.isWifiConnected(context)){
                return;
            }

            boolean realRequest = false;
            Set<String> businessSet = StatisticsNet.getPrefSet(context, "businessNumSet");
            if(businessSet!=null) {
                for(String b:businessSet){
                    // pre is false, so one interval of days is enough here, half of what a wifi
                    // connect requires.
                    if(StatisticsNet.isIntervalElapsed(context,b+"upday",b+"uprate",false)){
                        realRequest = true;
                        break;
                    }
                }

                if (realRequest) {
                    Intent startIntent = new Intent(context, StatisticalDataService.class);
                    startIntent.putExtra("startEvent", 0);
                    context.startService(startIntent);
                }
            }
        }
    }
}
