/*
 * Stand-in for the YiTu camera SDK's CameraUtil (the SDK is not served): only the static context that
 * PhotoModule keeps while the camera is in use and LivenessDetectionMainFragment drops in onDestroy.
 */
package com.oliveapp.camerasdk.utils;

import android.content.Context;

public class CameraUtil {
    public static Context sContext;
}
