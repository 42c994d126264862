/*
 * Stand-in for the YiTu SDK's PrestartDetectionFrame (the SDK is not served): a preview frame seen
 * before the actions start, and whether a face was found in it.
 */
package com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype;

public class PrestartDetectionFrame {
    public final byte[] frameData;
    public final int width;
    public final int height;
    public final boolean faceFound;

    public PrestartDetectionFrame(byte[] frameData, int width, int height, boolean faceFound) {
        this.frameData = frameData;
        this.width = width;
        this.height = height;
        this.faceFound = faceFound;
    }
}
