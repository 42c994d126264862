package com.sv.faceidcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

import java.io.ByteArrayOutputStream;

/**
 * 身份证扫描：没有授权时直接结束；有授权时用相机拍摄证件，返回 side、idcardImg 和（人像面）portraitImg
 */
public class IDCardScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private int mSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new IDCardQualityLicenseManager(this).checkCachedLicense() <= 0) {
			finish();
			return;
		}
		mSide = getIntent().getIntExtra("side", 0);
		setRequestedOrientation(getIntent().getBooleanExtra("isvertical", false)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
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
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
		Intent result = new Intent();
		result.putExtra("side", mSide);
		result.putExtra("idcardImg", toJpeg(image, new Rect(0, 0, size.width, size.height)));
		if (mSide == 0) {
			// 人像在证件右侧三分之一
			result.putExtra("portraitImg", toJpeg(image, new Rect(size.width * 2 / 3, 0, size.width, size.height)));
		}
		setResult(RESULT_OK, result);
		releaseCamera();
		finish();
	}

	private static byte[] toJpeg(YuvImage image, Rect rect) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compressToJpeg(rect, 90, out);
		return out.toByteArray();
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
