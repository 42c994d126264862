/*
 * Stand-in for the YiTu liveness SDK's LogUtil (the SDK is not served): forwards to android.util.Log.
 */
package com.oliveapp.face.livenessdetectorsdk.utilities.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
