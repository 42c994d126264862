/*
 * Stand-in for Face++ (Megvii) licence management, which a licence server backs: the licence of the
 * liveness detection library. The licence server always refuses, so there is never a cached licence.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
        // the real one reads the app's cached licence; the server never gives one, so there is none to read
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
