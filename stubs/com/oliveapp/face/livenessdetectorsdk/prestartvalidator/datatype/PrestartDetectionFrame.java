/*
 * Stand-in for the YiTu SDK's PrestartDetectionFrame (the SDK is not served): the preview frame
 * handed to onPrestartFrameDetected while a face is awaited. The project reads nothing from it.
 */
package com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype;

public class PrestartDetectionFrame {
}
