/*
 * Stand-in for the YiTu camera SDK's CameraUtil (the SDK is not served): only the static context field
 * that LivenessDetectionMainFragment clears in onDestroy; the stand-in PhotoModule keeps no context there.
 */
package com.oliveapp.camerasdk.utils;

import android.content.Context;

public class CameraUtil {
    public static Context sContext;
}
