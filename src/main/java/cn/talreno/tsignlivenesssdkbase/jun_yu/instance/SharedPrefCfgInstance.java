package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The JunYu library's settings, kept in its own SharedPreferences file.
 */
public class SharedPrefCfgInstance {
    private static SharedPrefCfgInstance instance;
    private final SharedPreferences mPref;

    private SharedPrefCfgInstance(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("junyu_cfg", Context.MODE_PRIVATE);
    }

    public static SharedPrefCfgInstance getInstance() {
        return instance;
    }

    public static synchronized SharedPrefCfgInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefCfgInstance(context);
        }
        return instance;
    }
}
