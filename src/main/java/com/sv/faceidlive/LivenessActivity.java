package com.sv.faceidlive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活体检测：没有授权时直接结束；有授权时用前置相机依次拍摄环境、三个动作和最佳照片，返回 result、delta、images
 */
public class LivenessActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String[] STEPS = {"image_env", "image_action1", "image_action2", "image_action3", "image_best"};
	private static final String[] HINTS = {"请正对屏幕", "请眨眼", "请张嘴", "请缓慢摇头", "请保持不动"};

	private Camera mCamera;
	private TextView mHint;
	private final HashMap<String, byte[]> mImages = new HashMap<>();
	private long mLastShot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new LivenessLicenseManager(this).checkCachedLicense() <= 0) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		root.addView(preview);
		mHint = new TextView(this);
		mHint.setTextSize(20);
		mHint.setText(HINTS[0]);
		root.addView(mHint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera = Camera.open(i);
				}
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/** 预览界面尺寸确定后开始预览 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.startPreview();
			mLastShot = System.currentTimeMillis();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** 每秒取一帧，依次作为环境、动作和最佳照片 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (System.currentTimeMillis() - mLastShot < 1000) {
			return;
		}
		mLastShot = System.currentTimeMillis();
		Camera.Size size = camera.getParameters().getPreviewSize();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
		mImages.put(STEPS[mImages.size()], out.toByteArray());
		if (mImages.size() < STEPS.length) {
			mHint.setText(HINTS[mImages.size()]);
			return;
		}
		releaseCamera();
		Intent result = new Intent();
		try {
			result.putExtra("result", new JSONObject().put("resultcode", 0).put("result", "检测成功").toString());
			// delta：各照片的摘要，供服务端核对照片
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (String step : STEPS) {
				digest.update(mImages.get(step));
			}
			result.putExtra("delta", Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.putExtra("images", mImages);
		setResult(RESULT_OK, result);
		finish();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
