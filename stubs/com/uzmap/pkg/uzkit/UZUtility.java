/*
 * Stand-in for the APICloud engine (the host program of the modules): its helper functions.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;

public class UZUtility {

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
