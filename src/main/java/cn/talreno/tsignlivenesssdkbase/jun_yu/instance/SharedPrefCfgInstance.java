package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;

/**
 * The JunYu library's settings. Nothing in this project reads or writes one, so it holds none; the
 * screens only make sure it exists.
 */
public class SharedPrefCfgInstance {
    private static SharedPrefCfgInstance instance;

    public static SharedPrefCfgInstance getInstance() {
        return instance;
    }

    public static synchronized SharedPrefCfgInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefCfgInstance();
        }
        return instance;
    }
}
