/*
 * Arms or cancels a repeating hourly RTC_WAKEUP alarm that broadcasts to AlarmReceiver. Both
 * methods build the same PendingIntent, so cancelAlarm matches what scheduleAlarm set.
 */
package com.tallalix.statisticaldata.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tallalix.statisticaldata.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * @Description: 每小时唤醒AlarmReceiver，首次在配置的时间段内
 */
public class StatisticalDataAlarm {
    private final Context context;

    public StatisticalDataAlarm(Context context) {
        this.context = context;
    }

    private PendingIntent alarmIntent() {
        // The same request code and the same explicit intent every time; this is what lets cancel
        // find the alarm that scheduleAlarm registered.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    /**
     * Arms an hourly alarm whose first ring falls within startHour..endHour: now when inside them,
     * else the next startHour.
     */
    public void scheduleAlarm(int startHour, int endHour) {
        Calendar first = Calendar.getInstance();
        int hour = first.get(Calendar.HOUR_OF_DAY);
        // Both bounds are inclusive. With 8 and 20, the first ring is set as follows: at 10:37 it
        // is now, at 06:00 it is 08:00:00 today, and at 22:15 it is 08:00:00 tomorrow.
        if (hour < startHour || hour > endHour) {
            if (hour > endHour) {
                first.add(Calendar.DAY_OF_YEAR, 1);
            }
            first.set(Calendar.HOUR_OF_DAY, startHour);
            first.set(Calendar.MINUTE, 0);
            first.set(Calendar.SECOND, 0);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, alarmIntent());
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
    }
}
