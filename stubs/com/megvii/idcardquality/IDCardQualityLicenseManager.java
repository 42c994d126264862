/*
 * Stand-in for Face++ (Megvii) licence management, which a licence server backs: the licence of the
 * ID-card quality library. The licence server always refuses, so there is never a cached licence.
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
        // the real one reads the app's cached licence; the server never gives one, so there is none to read
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
