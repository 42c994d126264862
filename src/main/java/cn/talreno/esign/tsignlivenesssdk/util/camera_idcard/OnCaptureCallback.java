/*
 * Reports a capture result as a success flag and file path.
 */
package cn.talreno.esign.tsignlivenesssdk.util.camera_idcard;

public interface OnCaptureCallback {
    void onCapture(boolean success, String filePath);
}
