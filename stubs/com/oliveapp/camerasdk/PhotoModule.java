/*
 * Stand-in for the YiTu camera SDK's PhotoModule (the SDK is not served): opens the camera whose id
 * the activity's intent carries under "android.intent.extras.CAMERA_FACING" (0 when absent) through
 * android.hardware.Camera, picks the preview size nearest the "target-preview-ratio" extra within
 * "max-preview-width", shows the preview on the given SurfaceView and hands each preview frame to the
 * data callback on the callback's handler.
 */
package com.oliveapp.camerasdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class PhotoModule implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = PhotoModule.class.getSimpleName();

    private Activity mActivity;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean mPreviewing;
    private Camera.PreviewCallback mDataCallback;
    private Handler mDataHandler;

    public void init(Activity activity, View previewView) {
        mActivity = activity;
        if (previewView instanceof SurfaceView) {
            mHolder = ((SurfaceView) previewView).getHolder();
            mHolder.addCallback(this);
        }
    }

    public void setPlaneMode(boolean planeMode, boolean keepPreview) {
        // The stand-in has one preview plane and no plane mode to switch.
    }

    public void onStart() {
        int id = mActivity.getIntent().getIntExtra("android.intent.extras.CAMERA_FACING", 0);
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "无法打开相机 " + id, e);
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        int maxWidth = mActivity.getIntent().getIntExtra("max-preview-width", Integer.MAX_VALUE);
        float ratio = mActivity.getIntent().getFloatExtra("target-preview-ratio", 4f / 3);
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width > maxWidth)
                continue;
            if (best == null || Math.abs((float) size.width / size.height - ratio)
                    < Math.abs((float) best.width / best.height - ratio)
                    || (float) size.width / size.height == (float) best.width / best.height && size.width > best.width)
                best = size;
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            mCamera.setParameters(parameters);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 90 * mActivity.getWindowManager().getDefaultDisplay().getRotation();
        mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
        showPreview();
    }

    public void onResume() {
        if (mCamera == null || mPreviewing)
            return;
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        mPreviewing = true;
    }

    public void onPause() {
        if (mCamera == null || !mPreviewing)
            return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mPreviewing = false;
    }

    public void onStop() {
        onPause();
        if (mCamera != null)
            mCamera.release();
        mCamera = null;
    }

    /** Frames go to callback on handler's thread from now on. */
    public void setPreviewDataCallback(Camera.PreviewCallback callback, Handler handler) {
        synchronized (this) {
            mDataCallback = callback;
            mDataHandler = handler;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Camera.PreviewCallback callback;
        Handler handler;
        synchronized (this) {
            callback = mDataCallback;
            handler = mDataHandler;
        }
        if (callback == null || handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPreviewFrame(data, camera);
            }
        });
    }

    private void showPreview() {
        if (mCamera == null || mHolder == null || mHolder.getSurface() == null)
            return;
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            Log.e(TAG, "无法显示预览", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera scales its preview to the surface; nothing to redo.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onPause and onStop stop the preview and release the camera; nothing to do here.
    }
}
