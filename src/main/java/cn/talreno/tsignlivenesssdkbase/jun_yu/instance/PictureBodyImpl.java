/*
 * Feeds camera preview frames to the body check. While the shared BodyCheckFlowInstance is
 * initialised, each frame goes to it along with the preview size read from the camera.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Preview callback of the body check: hands each frame to BodyCheckFlowInstance.
 */
public class PictureBodyImpl implements Camera.PreviewCallback {
    private final BodyCheckFlowInstance mFlow;

    public PictureBodyImpl(Activity activity) {
        mFlow = BodyCheckFlowInstance.getInstance(activity);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive before Init or after Release are dropped here.
        if (data == null || !mFlow.IsInit()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        mFlow.addFrame(data, size.width, size.height);
    }
}
