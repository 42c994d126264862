package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Preview callback of the body check: hands each frame to BodyCheckFlowInstance.
 */
public class PictureBodyImpl implements Camera.PreviewCallback {
    public PictureBodyImpl(Activity activity) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        BodyCheckFlowInstance flow = BodyCheckFlowInstance.getInstance();
        if (data == null || flow == null || !flow.IsInit()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        flow.addFrame(data, size.width, size.height);
    }
}
