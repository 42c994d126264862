/*
 * Abstract screen that reads an ID card straight from camera preview frames. Each frame goes to
 * CardRecognizer.recognize, the front side first and then the back. A recognised frame's image is
 * saved with a front_ or back_ prefix. The front hands number, name, path and the raw result to
 * IdCardInfoFront and switches isFront to the back; the back stops further frames and hands
 * validity and path to idCardInfoBack. The camera lives from onResume to onPause, and
 * surfaceCreated attaches the preview if the surface appears after the camera has opened.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.util.TgPictureUtil;

import com.intsig.idcardscan.sdk.CardRecognizer;
import com.intsig.idcardscan.sdk.ResultData;

/**
 * description: 身份证自动识别(预览方式)：预览帧交给识别库，先正面(isFront)后背面
 */
public abstract class IdCardPreviewActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * 当前要识别的是否为正面
     */
    protected boolean isFront = true;

    private Camera mCamera;

    private SurfaceHolder mHolder;

    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsign_activity_idcard_preview);
    }

    @Override
    protected void initView() {
        mTitleText.setText("身份证识别");
        mTitleNext.setVisibility(View.INVISIBLE);
        mHolder = ((SurfaceView) findViewById(R.id.surface_preview)).getHolder();
        mTip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void setListener() {
        mHolder.addCallback(this);
    }

    @Override
    protected void initData() {
        setTip("请将身份证正面放在框内识别");
    }

    public void setTip(String tip) {
        mTip.setText(tip);
    }

    /**
     * 正面识别成功，path为保存的身份证正面照片
     */
    public abstract void IdCardInfoFront(String idNo, String name, String path, ResultData card);

    /**
     * 背面识别成功，imagePath为保存的身份证背面照片
     */
    protected abstract void idCardInfoBack(String validity, String imagePath);

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Opened again on every resume because onPause releases it; any failure to open or
            // start it shows the no-permission toast and closes the screen.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(this);
            // Before the surface exists, the preview display is left unset; surfaceCreated sets it
            // later.
            if (mHolder.getSurface() != null && mHolder.getSurface().isValid())
                mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera", e);
            midToast("没有权限，无法打开摄像头");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before release so no frame is delivered for a camera that is
            // gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null)
                mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览沿用相机的默认尺寸，竖屏固定，无需随界面调整
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 相机在onPause中停止并释放
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing())
            return;
        // Copied once so that the recognise call, the file prefix and the branch below all use the
        // same side.
        boolean front = isFront;
        ResultData card = CardRecognizer.recognize(data, front);
        // Frames where nothing is recognised, or whose image cannot be saved, are dropped, and the
        // next frame is tried.
        if (card == null)
            return;
        String path = TgPictureUtil.savePicture(card.getImage(), front ? "front_" : "back_");
        if (path == null)
            return;
        if (front) {
            // Switched before the callback, so the next frame is already read as the back.
            isFront = false;
            IdCardInfoFront(card.getId(), card.getName(), path, card);
        } else {
            // Clearing the callback ends recognition once the back has been read.
            mCamera.setPreviewCallback(null);
            idCardInfoBack(card.getValidity(), path);
        }
    }

    @Override
    public void onBackPressed() {
        // 与拍照识别页相同：返回视为用户取消(1)
        if (TESeal.getInstance().getmAuthListener() != null) {
            TESeal.getInstance().getmAuthListener().onCancel(ErrCode.getJsonObject(ErrCode.ERR_CODE_1, ErrCode.getMessage(ErrCode.ERR_CODE_1)));
            TESeal.getInstance().clearListener();
        }
        super.onBackPressed();
    }
}
