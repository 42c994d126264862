/*
 * Stand-in for the APICloud engine (the host program of the modules): its application. Here it wraps
 * whatever application runs the UZAppActivity host, so instance() is the app the modules start services
 * and send broadcasts with.
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;
import android.content.Context;

public class UZApplication extends Application {

    private static UZApplication instance;

    public static UZApplication instance() {
        return instance;
    }

    /** Called by the host activity: the engine's application over the running one. */
    public static void attach(Context app) {
        if (instance == null || instance.getBaseContext() != app) {
            instance = new UZApplication();
            instance.attachBaseContext(app);
        }
    }
}
