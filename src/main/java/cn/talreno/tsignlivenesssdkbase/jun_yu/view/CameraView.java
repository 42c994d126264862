package cn.talreno.tsignlivenesssdkbase.jun_yu.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The preview surface of android.hardware.Camera. The camera opens when a preview callback is
 * set, the preview starts when the surface exists (or on startPreview) and each frame goes to the
 * callback set last.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /** Preview width asked of the camera; frames are NV21 of the size the camera gives. */
    private static final int PREVIEW_WIDTH = 640;

    private Camera mCamera;
    private int mCameraId;
    private boolean mFullScreen = true;
    private boolean mSurfaceReady;
    private Camera.PreviewCallback mCallback;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The camera to open, when the device has it (1: the front camera); else the first one. */
    public void setFirstCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /** Whether the view fills the screen; otherwise it keeps the size of its layout params. */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        requestLayout();
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mCallback = callback;
        if (openCamera()) {
            mCamera.setPreviewCallback(callback);
            if (mSurfaceReady) {
                startPreview();
            }
        }
    }

    public void startPreview() {
        if (!openCamera()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(mCallback);
        mCamera.startPreview();
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            int count = Camera.getNumberOfCameras();
            mCamera = Camera.open(count == 0 || mCameraId < count ? mCameraId : 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width - PREVIEW_WIDTH) < Math.abs(best.width - PREVIEW_WIDTH)) {
                    best = s;
                }
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        }
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(90);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFullScreen) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            setMeasuredDimension(dm.widthPixels, dm.heightPixels);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size was chosen when the camera opened; a new surface size changes nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }
}
