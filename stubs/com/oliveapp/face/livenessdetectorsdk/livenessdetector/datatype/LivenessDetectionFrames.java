/*
 * Stand-in for the YiTu SDK's LivenessDetectionFrames (the SDK is not served): the frames a session
 * kept and verificationPackageFull, the package built from them that the SaaS server verifies.
 */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public final byte[] verificationPackageFull;

    public LivenessDetectionFrames(byte[] verificationPackageFull) {
        this.verificationPackageFull = verificationPackageFull;
    }
}
