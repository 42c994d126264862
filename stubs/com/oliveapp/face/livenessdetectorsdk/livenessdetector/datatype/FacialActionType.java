/*
 * Stand-in for the YiTu SDK's FacialActionType (the SDK is not served): the action codes the
 * liveness screens use and the name of each action's prompt (string and sound).
 */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class FacialActionType {
    public static final int NORMAL = 0;
    public static final int MOUTH_OPEN = 1;
    public static final int EYE_CLOSE = 3;
    public static final int HEAD_LEFT = 51;
    public static final int HEAD_RIGHT = 52;
    public static final int HEAD_UP = 53;
    public static final int HEAD_SHAKE = 60;

    /** The prompt's resource name, e.g. oliveapp_step_hint_headup; null for an unknown code. */
    public static String getStringResourceName(int action) {
        switch (action) {
            case NORMAL:
                return "oliveapp_step_hint_normal";
            case MOUTH_OPEN:
                return "oliveapp_step_hint_mouthopen";
            case EYE_CLOSE:
                return "oliveapp_step_hint_eyeclose";
            case HEAD_LEFT:
                return "oliveapp_step_hint_headleft";
            case HEAD_RIGHT:
                return "oliveapp_step_hint_headright";
            case HEAD_UP:
                return "oliveapp_step_hint_headup";
            case HEAD_SHAKE:
                return "oliveapp_step_hint_headshake";
            default:
                return null;
        }
    }
}
