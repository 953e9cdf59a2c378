/*
 * Keeps a static application context for code that has no Context of its own, and sets up the
 * material theme manager at startup.
 */
package com.dradador.somorio.rainbow7;

import android.app.Application;
import android.content.Context;

import com.rey.material.app.ThemeManager;

public class BulbApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        BulbApplication.context = getApplicationContext();
        ThemeManager.init(this, 2, 0, null);
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getAppContext() {
        return BulbApplication.context;
    }
}
