/*
 * Stand-in for Face++ (Megvii) licence management, which a licence server backs: a product licence the
 * Manager can ask the server for.
 */
package com.megvii.licensemanager;

public interface ILicenseManager {

    /** Time the cached licence runs until; 0 or below when there is none. */
    long checkCachedLicense();
}
