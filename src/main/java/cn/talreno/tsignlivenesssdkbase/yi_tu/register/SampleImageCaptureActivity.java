/*
 * Captures a registration photo from a camera preview. onResume opens the back or front camera by
 * capture mode and starts the preview. The button grabs the next preview frame, converts it to
 * RGB, rotates it by the sensor orientation, compresses it to JPEG and checks it for a face with
 * FaceDetector. The JPEG, the face flag, a face box when one is found, the username and the
 * capture mode then go to SampleRegisterResultActivity, and this screen finishes. onPause releases
 * the camera, so each resume opens it afresh.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 拍摄登记照: 拍照后检测照片中是否有人脸, 再把照片交给注册结果页面上传
 */
public class SampleImageCaptureActivity extends Activity {
  public static final String TAG = SampleImageCaptureActivity.class.getSimpleName();

  private SurfaceView mPreviewView;
  private Button mCaptureButton;
  private Camera mCamera;
  /** 照片转正需要顺时针旋转的角度 */
  private int mRotation;
  private String mUsername;
  private int mCaptureMode;
  /**
   * True from a tap until that tap's frame arrives, so repeated taps do not start more than one
   * capture.
   */
  private boolean mCapturing;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.yitu_activity_sample_image_capture);
    mPreviewView = (SurfaceView) findViewById(R.id.capturePreviewView);
    mCaptureButton = (Button) findViewById(R.id.captureButton);

    mUsername = getIntent().getStringExtra(SampleRegisterActivity.EXTRA_USERNAME);
    mCaptureMode = getIntent().getIntExtra("capture_mode", 0);

    mPreviewView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        // 预览画面晚于onResume创建时, 在此交给相机
        if (mCamera != null) {
          try {
            mCamera.setPreviewDisplay(holder);
          } catch (IOException e) {
            Log.e(TAG, "无法显示预览", e);
          }
          mCamera.startPreview();
        }
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览大小由相机参数决定, 不随画面改变
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        // onPause 已停止预览并释放相机
      }
    });
    mCaptureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        takePhoto();
      }
    });
  }

  /**
   * 拍摄模式0拍证件照, 用后置摄像头; 其他模式拍本人, 用前置摄像头
   */
  @Override
  protected void onResume() {
    super.onResume();
    int facing = mCaptureMode == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    // If no camera faces the wanted way, camera 0 is used.
    int cameraId = 0;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
      Camera.getCameraInfo(id, info);
      if (info.facing == facing) {
        cameraId = id;
        break;
      }
    }
    try {
      mCamera = Camera.open(cameraId);
      Camera.getCameraInfo(cameraId, info);
      mRotation = info.orientation;
      mCamera.setPreviewDisplay(mPreviewView.getHolder());
    } catch (RuntimeException | IOException e) {
      Log.e(TAG, "无法打开相机", e);
      // When Camera.open throws, mCamera stays null, so takePhoto and onPause do nothing.
      return;
    }
    mCamera.startPreview();
    // Clears a capture whose frame never arrived before the last pause.
    mCapturing = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mCamera != null) {
      // The callback is cleared and the preview stopped before release, so no frame reaches this
      // activity after pause.
      mCamera.setPreviewCallback(null);
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
  }

  /**
   * 取下一帧预览画面作为照片
   */
  private void takePhoto() {
    if (mCamera == null || mCapturing) {
      return;
    }
    mCapturing = true;
    // A one-shot callback is called for a single frame only and then dropped by the camera.
    mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops a frame that arrives after onPause has released the camera or after the capture
        // was already taken.
        if (mCamera == null || !mCapturing) {
          return;
        }
        mCapturing = false;
        // Preview frames are NV21 at the preview size, not the picture size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap photo = nv21ToBitmap(data, size.width, size.height);
        if (mRotation != 0) {
          Matrix matrix = new Matrix();
          matrix.postRotate(mRotation);
          photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
        onPhotoTaken(photo);
      }
    });
  }

  private void onPhotoTaken(Bitmap photo) {
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    // JPEG at quality 90 of the rotated photo; these bytes are what the result screen receives.
    photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

    // FaceDetector 需要 RGB_565 的图片
    Bitmap bitmap565 = photo.copy(Bitmap.Config.RGB_565, false);
    FaceDetector.Face[] faces = new FaceDetector.Face[1];
    // Looks for at most one face, so found is 0 or 1.
    int found = new FaceDetector(bitmap565.getWidth(), bitmap565.getHeight(), 1).findFaces(bitmap565, faces);

    Intent intent = new Intent(this, SampleRegisterResultActivity.class);
    intent.putExtra(SampleRegisterActivity.EXTRA_USERNAME, mUsername);
    intent.putExtra("capture_mode", mCaptureMode);
    intent.putExtra(SampleRegisterResultActivity.EXTRA_IMAGE_CONTENT, jpeg.toByteArray());
    intent.putExtra(SampleRegisterResultActivity.EXTRA_FACE_EXISTS, found > 0);
    if (found > 0) {
      PointF mid = new PointF();
      faces[0].getMidPoint(mid);
      float eyes = faces[0].eyesDistance();
      // Builds a box around the face from the eye distance e: e on each side of the eye midpoint,
      // e above it and 1.5 e below it. A midpoint of (200, 300) with e of 60 gives (140, 240, 260,
      // 390), which is then clipped to the photo.
      Rect rect = new Rect((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes), (int) (mid.y + 1.5f * eyes));
      rect.intersect(0, 0, photo.getWidth(), photo.getHeight());
      // The box is passed as the text form from Rect.flattenToString.
      intent.putExtra(SampleRegisterResultActivity.EXTRA_FACE_RECT, rect.flattenToString());
    }
    startActivity(intent);
    finish();
  }

  /**
   * 预览帧(NV21)转为 ARGB 图片
   */
  private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
    int[] argb = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int lum = nv21[y * width + x] & 0xff;
        // NV21 holds the full Y plane first, then one interleaved V,U pair per 2 by 2 pixel block.
        // For width 4 and height 2, pixel (3, 1) reads V at 4*2 + 0*4 + 2 = 10 and U at 11.
        int uv = width * height + (y >> 1) * width + (x & ~1);
        int v = (nv21[uv] & 0xff) - 128;
        int u = (nv21[uv + 1] & 0xff) - 128;
        // Converts full-range YUV to RGB with JPEG-style coefficients, clamping each channel to
        // 0..255.
        int r = clamp(lum + (int) (1.402f * v));
        int g = clamp(lum - (int) (0.344f * u + 0.714f * v));
        int b = clamp(lum + (int) (1.772f * u));
        argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
  }

  private static int clamp(int c) {
    return c < 0 ? 0 : (c > 255 ? 255 : c);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Shows the class name in a long toast each time the screen becomes visible.
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }
}
