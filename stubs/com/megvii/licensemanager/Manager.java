/*
 * Stand-in for Face++ (Megvii) licence management, which a licence server backs. There is no licence
 * server here: asking it for a licence is always refused, so no licence is ever cached.
 */
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private static final String TAG = "Manager";

    private final List<ILicenseManager> managers = new ArrayList<>();

    public Manager(Context context) {
        // the real one keeps context for its requests to the licence server; none is asked here
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        managers.add(licenseManager);
    }

    /** Asks the licence server for a licence for each registered product: refused. */
    public void takeLicenseFromNetwork(String uuid) {
        for (ILicenseManager m : managers) {
            Log.w(TAG, "licence refused for " + m.getClass().getSimpleName() + " on " + uuid);
        }
    }
}
