/*
 * Drives the back camera for the ID-card photo step through one shared instance. openCamera
 * releases any camera held before, opens a new one, picks the preview size whose aspect ratio is
 * closest to the view's, turns the display 90 degrees for portrait and starts the preview.
 * autoFocus and tackPicture act on that same camera: autoFocus does nothing while none is open,
 * and tackPicture reports failure. A taken JPEG is written through TgPictureUtil.savePicture and
 * its path is handed to the callback. The camera stays held until releaseCamera runs.
 */
package cn.talreno.esign.tsignlivenesssdk.util.camera_idcard;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.talreno.esign.tsignlivenesssdk.util.TgPictureUtil;

import java.io.IOException;
import java.util.List;

/**
 * 身份证拍照的相机(android.hardware.Camera)：预览、对焦、拍照并把照片存到SDK的图片目录
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper:sdkdev";

    /**
     * Lazily created by getInstance; every caller shares it and so shares the camera field.
     */
    private static CameraHelper instance;

    private Camera camera;

    public synchronized static CameraHelper getInstance() {
        if (instance == null)
            instance = new CameraHelper();
        return instance;
    }

    public void setMaskSurfaceView(MaskSurfaceView maskSurfaceView) {
        // 照片整张保存、不按遮罩裁剪，用不到遮罩视图
    }

    /**
     * 打开后置摄像头，预览尺寸取与预览区域宽高比最接近的一个，竖屏显示
     */
    public void openCamera(SurfaceHolder holder, int format, int width, int height, int screenWidth, int screenHeight) throws IOException {
        releaseCamera();
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // 相机的尺寸是横向的，预览区域是竖向的
        float ratio = (float) Math.max(width, height) / Math.max(1, Math.min(width, height));
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Strict less-than keeps the earliest size on a tie; for ratio 1.78, a 1920x1080
                // size (1.78) beats 640x480 (1.33).
                if (best == null || Math.abs((float) size.width / size.height - ratio) < Math.abs((float) best.width / best.height - ratio))
                    best = size;
            }
        }
        if (best != null)
            parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        startPreview();
    }

    public void startPreview() {
        if (camera != null)
            camera.startPreview();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null)
            camera.autoFocus(callback);
    }

    /**
     * 拍照，照片(JPEG)存成文件后回调路径；没有相机或没有拍到照片时回调失败
     */
    public void tackPicture(final OnCaptureCallback callback) {
        if (camera == null) {
            callback.onCapture(false, null);
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // An empty or missing image, or a null path from savePicture, ends as
                    // onCapture(false, null).
                    String path = data == null || data.length == 0 ? null : TgPictureUtil.savePicture(data, "");
                    callback.onCapture(path != null, path);
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            callback.onCapture(false, null);
        }
    }

    public void releaseCamera() {
        // Stopping before release and nulling the field make a second call a no-op, which lets
        // openCamera call this first.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestory() {
        // 不持有遮罩视图，相机已由releaseCamera释放
    }
}
