package cn.talreno.tsignlivenesssdkbase.jun_yu.util;

/**
 * The JunYu library's log, under one tag.
 */
public class Log {
    private static final String TAG = "JunYu";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
