/*
 * Stand-in for the YiTu liveness SDK's view callback interface (the SDK is not served). The
 * VerificationController calls these on its UI handler in this order: onInitializeSucc (or
 * onInitializeFail), onPrestartFrameDetected until onPrestartSuccess, then per action
 * onActionChanged and onFrameDetected, and last onLivenessSuccess or onLivenessFail.
 */
package com.oliveapp.face.livenessdetectionviewsdk.event_interface;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

public interface ViewUpdateEventHandlerIf {
    void onInitializeSucc();

    void onInitializeFail(Throwable tr);

    void onPrestartFrameDetected(PrestartDetectionFrame frame, int remainingTimeMillisecond);

    void onPrestartSuccess(LivenessDetectionFrames livenessDetectionFrames);

    void onPrestartFail(int fErrorType);

    void onActionChanged(int oldAction, int fOldActionResult, int newAction, int fCurrentActionIndex);

    void onFrameDetected(int fCurrentAction, int fCurrentActionResult, int fNumOfFrameLeftForCurrentAction,
                         int remainingTimeoutMilliSecond);

    void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames);

    void onLivenessFail(int fErrorType, LivenessDetectionFrames livenessDetectionFrames);
}
