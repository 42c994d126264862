/*
 * Feeds camera preview frames to the environment check. While PictureSelfCheckInstance is
 * initialised, each frame and its preview size go to checkFrame, which ignores frames once a good
 * one is cached.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.app.Activity;
import android.hardware.Camera;

import cn.talreno.tsignlivenesssdkbase.jun_yu.view.CameraView;

/**
 * Preview callback of the environment check: hands each frame to PictureSelfCheckInstance.
 */
public class PictureSelfImpl implements Camera.PreviewCallback {
    private final PictureSelfCheckInstance mCheck;

    public PictureSelfImpl(Activity activity, CameraView cameraView) {
        mCheck = PictureSelfCheckInstance.getInstance(activity);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || !mCheck.IsInit()) {
            return;
        }
        // The frame bytes carry no size, so the width and height come from the camera's current
        // preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mCheck.checkFrame(data, size.width, size.height);
    }
}
