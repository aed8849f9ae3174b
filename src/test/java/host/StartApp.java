package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the app as a device would, with Robolectric as its host and the stand-in servers of
 * stubs/ on 127.0.0.1, and prints what the screen shows. Only the host's side is here: the
 * application, the launcher activity and everything after them are the app's own, reached
 * through its manifest and intents. -Devents takes the user's own doings, in order: tap:<view id>
 * taps a view, screen-off turns the screen off.
 * Run: mvn -q -o test -Dtest=StartApp [-Devents=tap:startMagazineLock,screen-off]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        StandInServer servers = new StandInServer(new File("stubs/catalog.properties"), 0, 0, 0);
        servers.setSystemProperties();
        // the device: mounted storage, the manifest's permissions granted at install, OpenGL ES 2
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, home.activityInfo.name);
        Activity screen = show(launcher);

        for (String event : System.getProperty("events", "").split(",")) {
            if (event.startsWith("tap:")) {
                screen.findViewById(app.getResources().getIdentifier(event.substring(4), "id", app.getPackageName())).performClick();
            } else if ("screen-off".equals(event)) {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            } else {
                continue;
            }
            settle();
            runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                screen = show(next);
            } else {
                System.out.println("== after " + event);
                print(screen.getWindow().getDecorView());
            }
        }
        servers.stop();
    }

    /** The system runs each service the app asked for. */
    private void runStartedServices() throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class),
                    service).create().startCommand(0, 1);
        }
    }

    private Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        System.out.println("== " + intent.getComponent().getShortClassName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /** Lets the app's background work and its results on the main thread finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text  " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
            android.graphics.drawable.Drawable picture = ((ImageView) view).getDrawable() != null
                    ? ((ImageView) view).getDrawable() : view.getBackground();
            System.out.println("image " + id + ": " + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
