/*
 * Static Context slot, null until setAppContext; LockscreenActivity sets the application context.
 */
package com.tallalix.moodlockscreen.cleanup;

import android.content.Context;

public final class AppContextHolder {
    public static Context appContext;

    static {
        appContext = null;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
