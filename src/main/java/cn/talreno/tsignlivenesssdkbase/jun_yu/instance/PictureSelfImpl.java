package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.app.Activity;
import android.hardware.Camera;

import cn.talreno.tsignlivenesssdkbase.jun_yu.view.CameraView;

/**
 * Preview callback of the environment check: hands each frame to PictureSelfCheckInstance.
 */
public class PictureSelfImpl implements Camera.PreviewCallback {
    public PictureSelfImpl(Activity activity, CameraView cameraView) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PictureSelfCheckInstance check = PictureSelfCheckInstance.getInstance();
        if (data == null || check == null || !check.IsInit()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        check.checkFrame(data, size.width, size.height);
    }
}
