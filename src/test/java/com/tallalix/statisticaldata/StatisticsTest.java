package com.tallalix.statisticaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.tallalix.statisticaldata.net.StatisticsNet;
import com.tallalix.statisticaldata.receiver.AlarmReceiver;
import com.tallalix.statisticaldata.service.StatisticalDataService;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

import com.tallalix.moodlockscreen.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File logs = new File(Environment.getExternalStorageDirectory(), ".security/User_improvement/001008");
    private StandInServer server;
    private NetworkInfo wifi;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer(new File("stubs/catalog.properties"), 0, 0, 0);
        server.setSystemProperties();
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The log's lines; none while there is no log or it cannot be read yet. */
    private List<String> logLines() {
        File[] files = logs.listFiles();
        try {
            return files == null || files.length == 0 ? java.util.Collections.<String>emptyList() : Files.readAllLines(files[0].toPath());
        } catch (java.io.IOException e) {
            return java.util.Collections.<String>emptyList();
        }
    }

    private void wifi(NetworkInfo.State state) {
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra("networkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordedEventsGoToTheLogAfterTheDeviceLine() throws Exception {
        ShadowSystemProperties.override("ro.build.version.freemeos", "2.1");
        StatisticalLightLogger.recordEvent(app, "00070001");
        Host.idleUntil(() -> logLines().size() == 2);
        StatisticalLightLogger.recordEvent(app, "00070002");
        Host.idleUntil(() -> logLines().size() == 3);
        List<String> lines = logLines();
        assertTrue(lines.get(0).contains("\"xm\":\"001008\"") && lines.get(0).contains("\"v\":\"2.1\""));
        assertTrue(lines.get(1).contains("\"op\":\"00070001\""));
        assertTrue(lines.get(2).contains("\"op\":\"00070002\"") && lines.get(2).contains("\"e\":"));
    }

    @Test
    public void wifiFetchesTheConfigurationArmsTheAlarmAndLosingItCancels() throws Exception {
        wifi(NetworkInfo.State.CONNECTED);
        Host.idleUntil(() -> StatisticsNet.getPrefSet(app, "businessNumSet") != null);
        assertEquals("0-23", StatisticsNet.getPref(app, "timeQuantum"));
        assertEquals("1", StatisticsNet.getPref(app, "version"));

        // nothing is overdue once today's logs are in
        StatisticsNet.putPref(app, "001008upday", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        wifi(NetworkInfo.State.CONNECTED);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);

        wifi(NetworkInfo.State.DISCONNECTED);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void aBusinessWithNoLogsIsDoneForTodaySoWifiArmsTheAlarm() throws Exception {
        wifi(NetworkInfo.State.CONNECTED);
        Host.idleUntil(() -> StatisticsNet.getPrefSet(app, "businessNumSet") != null);
        wifi(NetworkInfo.State.CONNECTED);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StatisticalDataService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(StatisticalDataService.class, start).create().startCommand(0, 1);
        Host.idleUntil(() -> !StatisticsNet.getPref(app, "001008upday").isEmpty());

        wifi(NetworkInfo.State.CONNECTED);
        assertNull(shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void alarmUploadsOverdueLogsOnceADay() throws Exception {
        wifi(NetworkInfo.State.CONNECTED);
        Host.idleUntil(() -> StatisticsNet.getPrefSet(app, "businessNumSet") != null);
        logs.mkdirs();
        Files.write(new File(logs, "session_1").toPath(), "{\"op\":\"00070001\"}\n".getBytes("UTF-8"));
        server.statisticsRequests.clear();
        // off Wi-Fi the alarm waits; back on it, it uploads
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StatisticalDataService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(StatisticalDataService.class, start).create().startCommand(0, 1);
        Host.idleUntil(() -> !StatisticsNet.getPref(app, "001008upday").isEmpty());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)), StatisticsNet.getPref(app, "001008upday"));
        assertTrue(server.statisticsRequests.get(0).contains("00070001"));

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
