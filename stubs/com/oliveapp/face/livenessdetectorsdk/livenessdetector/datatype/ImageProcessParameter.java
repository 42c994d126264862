/*
 * Stand-in for the YiTu SDK's ImageProcessParameter (the SDK is not served): how preview frames are
 * turned upright; the liveness package carries the rotation so its reader can do so. The stand-in
 * detector looks at whole frames, so flip, crop and offset are taken and not applied.
 */
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class ImageProcessParameter {
    public final int preRotationDegree;

    public ImageProcessParameter(boolean shouldFlip, float cropWidthPercent, float verticalOffsetPercent,
                                 int preRotationDegree) {
        this.preRotationDegree = preRotationDegree;
    }
}
