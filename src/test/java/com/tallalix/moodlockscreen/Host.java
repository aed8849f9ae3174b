/*
 * Static helpers shared by the Robolectric tests. freshProcess must run in a test before anything
 * reads the app's singletons. device builds on it and also starts a StandInServer. idleUntil pumps
 * the main looper so callbacks posted by background threads get to run. intColumn and subscribe go
 * through the content resolver, so they read and change the same rows the app's provider holds.
 */
package com.tallalix.moodlockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.events.TaskStateManager;
import com.tallalix.moodlockscreen.settings.SettingsPrefs;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers that do the host's part: a new process for each test, the main thread's turns
 * while the app's background work finishes, and subscriptions as the provider holds them.
 */
public final class Host {

    private Host() {
    }

    /** Each test is a new process: the app's singletons start over with the new application. */
    public static void freshProcess(Application app) throws Exception {
        for (Class<?> singleton : new Class<?>[]{SettingsPrefs.class, TaskStateManager.class}) {
            // Each class must have a static field named instance, or this throws
            // NoSuchFieldException; setting it to null makes the next getInstance build a new
            // object.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Only SettingsPrefs is rebuilt here at once, so it is bound to the new application before
        // any test code runs.
        SettingsPrefs.getInstance(app);
    }

    /**
     * A new process on a device with mounted storage and the storage permission, whose servers are
     * the stand-in, started for the test.
     */
    public static standin.StandInServer device(Application app) throws Exception {
        freshProcess(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        standin.StandInServer server = new standin.StandInServer(new java.io.File("stubs/catalog.properties"), 0, 0, 0);
        // The caller gets the started server and must stop it after the test.
        server.setSystemProperties();
        return server;
    }

    /** Runs the main thread until done holds, for up to 15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their results. On timeout it returns
            // without failing, so the caller must assert the outcome itself.
            Thread.sleep(10);
        }
    }

    /** One int column of the first row the selection finds. */
    public static int intColumn(Context context, android.net.Uri uri, String column, String selection, Object arg) {
        android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                selection, new String[]{String.valueOf(arg)}, null);
        // The selection must take exactly one argument and match at least one row; on an empty
        // result getInt throws.
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    public static void subscribe(Context context, int code, int version) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("version", version);
        // Inserts a subscription row for the code at the given version, with selector 1.
        values.put("selector", 1);
        context.getContentResolver().insert(MagazineContract.subscribeUri, values);
    }
}
