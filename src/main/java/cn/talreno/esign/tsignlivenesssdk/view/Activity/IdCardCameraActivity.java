/*
 * Runs an ID-card photo screen with two states, chosen by mCaptureOrReview: a live camera preview
 * under a card-shaped mask with a shutter button, and a review state with retake and next buttons.
 * On next, the captured file is read, Base64-encoded and uploaded through the presenter. The
 * returned object key then goes to the presenter's OCR call, whose result comes back through
 * onOcrSuccess or onOcrError. Upload failures and OCR errors share one counter, and the third
 * failure reports an error to the auth listener and closes the screen. The camera is released on
 * pause, stop and destroy, and the preview is restarted on restart.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.custom.CustomStyle;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.presenter.IdCardCameraPresenter;
import cn.talreno.esign.tsignlivenesssdk.util.Base64;
import cn.talreno.esign.tsignlivenesssdk.util.camera_idcard.CameraHelper;
import cn.talreno.esign.tsignlivenesssdk.util.camera_idcard.MaskSurfaceView;
import cn.talreno.esign.tsignlivenesssdk.util.camera_idcard.OnCaptureCallback;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep3Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IIdCardCameraView;
import cn.talreno.network.util.androidCommonMaster.StringUtils;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.BmpUtil;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.FileUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 身份证OCR识别(摄像头方式)
 */

public class IdCardCameraActivity extends BaseActivity implements OnCaptureCallback, IIdCardCameraView {

    /**
     * Does the upload and the OCR request; OCR results come back through the IIdCardCameraView
     * methods of this activity.
     */
    IdCardCameraPresenter mPresenter;

    /**
     * Path reported by the last onCapture call, even a failed one; the next button checks it for
     * emptiness before uploading.
     */
    protected String mFilepath;

    protected Bitmap mBitmap;

    private Button btnTakePhoto;

    private Button btn_reset;

    private Button btn_next;

    protected ImageView imageView;

    protected MaskSurfaceView surfaceview;

    protected ViewGroup mTitle;

    /**
     * 0 means live preview with only the shutter button shown; 1 means review with retake and next
     * shown; _IsNextOperationAbled reads it to set visibility.
     */
    protected int mCaptureOrReview = 0;

    /**
     * Counts upload failures and OCR errors together and is never reset by a retake, so any mix of
     * three failures ends the screen.
     */
    private int ocrFailureCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the layout, so this
        // call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.tsign_activity_rect_camera);
        mPresenter = new IdCardCameraPresenter(this);
        btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Creates the shared collection object if it does not exist yet, because the next button
        // and onOcrSuccess store the front image, name and ID number in it.
        if (CollectInfoInstance.getInstance() == null) {
            CollectInfoInstance.getInstance(this);
        }
    }

    @Override
    protected void initView() {
        mTitleText.setText("拍摄身份证");
        mTitleNext.setText("拍照");
        surfaceview = (MaskSurfaceView) findViewById(R.id.surface_view);
        imageView = (ImageView) findViewById(R.id.image_view);
        mTitle = (ViewGroup) findViewById(R.id.rlTitle);
        //mask层宽高比与身份证一致（85.6x54）
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is 90% of the screen and height keeps the 85.6:54 card ratio; on a 1080-pixel-wide
        // screen that is 972 by about 613 pixels.
        surfaceview.setMaskSize((int) (dm.widthPixels * 0.9), (int) (dm.widthPixels * 0.9 * 54 / 85.6));
        try {
            // Any failure while reading the custom style is swallowed, so the mask keeps its
            // default corner colour.
            CustomStyle customStyle = TESeal.getInstance().getCustomStyle();
            //设置摄像头四个角颜色
            surfaceview.setCornerColor(customStyle.getCameraCornerColor());
        } catch (Exception e) {
        }

    }

    @Override
    protected void setListener() {

        surfaceview.setOnOpenCameraListener(new MaskSurfaceView.OnOpenCameraListener() {
            @Override
            public void onOpenCameraError() {
                // A failure to open the camera is shown as a missing permission and the screen
                // closes.
                midToast("没有权限，无法打开摄像头");
                finish();
            }
        });
        mTitlePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnTakePhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shrinks the button and release plays the grow animation; returning false
                // leaves the touch unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Animation animationIn = AnimationUtils.loadAnimation(IdCardCameraActivity.this, R.anim.tsign_scale_small);
                        v.startAnimation(animationIn);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Animation animationOut = AnimationUtils.loadAnimation(IdCardCameraActivity.this, R.anim.tsign_scale_big);
                        animationOut.setFillAfter(false);
                        v.startAnimation(animationOut);

                        // Capture fires only on release and is debounced. The UI switches to
                        // review at once without waiting for the result; a failed capture switches
                        // it back in onCapture.
                        if (!BaseActivity.isFastClick()) {
                            CameraHelper.getInstance().tackPicture(IdCardCameraActivity.this);

                            mTitleNext.setText("确定");
                            mCaptureOrReview = 1;
                            _IsNextOperationAbled();
                        }

                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });


//        拍照重拍操作处理
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTake();
                _IsNextOperationAbled();
            }
        });
//        拍照下一步处理
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.isFastClick()) {
                    // With no captured file the screen goes back to live preview instead of
                    // uploading.
                    if (StringUtils.isEmpty(mFilepath)) {
                        midToast("没有发现照片,请重新拍照");
                        reTake();
                        _IsNextOperationAbled();
                        return;
                    }

                    // Stores the captured bitmap as the card front before the upload starts.
                    if (mBitmap != null) {
                        CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(mBitmap));
                    }

                    doUploadFileToOss(mFilepath);
                }
            }
        });

        surfaceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the preview requests autofocus; errors are only logged, so a tap
                    // never ends the activity.
                    CameraHelper.getInstance().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Log.d(TAG, "success" + success);
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel with ERR_CODE_1 and clears the listener, so it receives no second
        // callback from this flow.
        if (TESeal.getInstance().getmAuthListener() != null) {
            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_1, ErrCode.getMessage(ErrCode.ERR_CODE_1));
            TESeal.getInstance().getmAuthListener().onCancel(jsonObject);
            TESeal.getInstance().clearListener();
        }

        finish();
        finishRightOutAnimation();
    }

    /**
     * Shows either the shutter button alone or the retake and next pair, depending on
     * mCaptureOrReview.
     */
    private void _IsNextOperationAbled() {
        if (mCaptureOrReview == 1) {
            btnTakePhoto.setVisibility(View.GONE);
            btn_next.setVisibility(View.VISIBLE);
            btn_reset.setVisibility(View.VISIBLE);
        } else {
            btnTakePhoto.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.GONE);
            btn_reset.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The camera was released in onStop, so returning to the screen restarts the preview and
        // forces the capture state.
        reTake();
        _IsNextOperationAbled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and then tears down the helper singleton.
        CameraHelper.getInstance().releaseCamera();
        CameraHelper.getInstance().onDestory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CameraHelper.getInstance().releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraHelper.getInstance().releaseCamera();
    }

    /**
     * Resets only the state and the preview; callers follow it with _IsNextOperationAbled to
     * update the buttons.
     */
    private void reTake() {
        mCaptureOrReview = 0;
        CameraHelper.getInstance().startPreview();
    }

    @Override
    protected void initData() {
        // The title-bar action is hidden; the on-screen buttons drive capture.
        mTitleNext.setVisibility(View.INVISIBLE);
        _IsNextOperationAbled();
    }


    public void doUploadFileToOss(String photoPath) {
        showProgressDialog("上传身份证...", false);
        // An empty path closes the dialog, shows a toast and restarts the preview without counting
        // a failure.
        if (StringUtils.isEmpty(photoPath)) {
            hideProgressDialog();
            midToast("拍照失败,请重新尝试");
            reTake();
        } else {
            // The file bytes are Base64-encoded, and the bytes of that text are what get uploaded,
            // not the raw image bytes.
            byte[] imageB = FileUtil.GetBytes(photoPath);
            String imageBase64 = Base64.encode(imageB);
            imageB = imageBase64.getBytes();
            // Upload callbacks may arrive off the main thread, so both branches post their UI work
            // with runOnUiThread.
            mPresenter.ossDoUploadByte(imageB, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The uploaded object's key is both the OCR input and the "id_card" extra for
                    // the next screen.
                    final String osskey = request.getObjectKey();
                    Log.d(IdCardCameraActivity.class.getSimpleName() + ":dev", "SendSignPicToOSS    osskey=" + osskey);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog("识别身份信息...", false);
                            mPresenter.ocr(osskey);
                            //用于跳转
                            Intent intent = getIntent();
                            intent.setClass(IdCardCameraActivity.this, FaceStep3Activity.class);
                            intent.putExtra("id_card", osskey);
                            intent.putExtra("filePath", photoPath);
                        }
                    });

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            // An upload failure counts toward the same limit as OCR errors; the
                            // third one ends the flow with ERR_CODE_10502.
                            ocrFailureCount++;
                            if (arrivedOcrFailureLimit()) {
                                response(ErrCode.ERR_CODE_10502, ErrCode.getMessage(ErrCode.ERR_CODE_10502));
                            } else {
                                Toast.makeText(IdCardCameraActivity.this, "上传身份证照片失败", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
        }

    }

    @Override
    public void onCapture(boolean success, String filepath) {
        mFilepath = filepath;
        Log.d(TAG, "mFilepath=" + mFilepath);
        Log.d(TAG, mFilepath);
        // On a failed capture the preview is restarted, the shutter button comes back and the live view
        // is shown again.
        if (!success) {
            reTake();
            _IsNextOperationAbled();
            imageView.setVisibility(View.GONE);
            surfaceview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOcrSuccess(String serviceId, String name, String idno) {
        hideProgressDialog();
        // The OCR service id travels to the next screen as "sessionId1" on the same intent.
        getIntent().putExtra("sessionId1", serviceId);
        CollectInfoInstance.getInstance().setName(name);
        CollectInfoInstance.getInstance().setIdcard(idno);
        // Starts the intent retargeted after upload, then finishes so this screen leaves the back
        // stack.
        startActivity(getIntent());
        rightInLeftOutAnimation();
        finish();
    }

    @Override
    public void onOcrError(BaseResponse baseResponse) {
        hideProgressDialog();
        // The third failure reports ERR_CODE_10510; earlier ones show a toast and return to live
        // preview for another try.
        ocrFailureCount++;
        if (arrivedOcrFailureLimit()) {
            response(ErrCode.ERR_CODE_10510, ErrCode.getMessage(ErrCode.ERR_CODE_10510));
        } else {
            midToast("身份证识别失败，请重新拍摄...");
            reTake();
            _IsNextOperationAbled();
        }
    }

    @Override
    public void onOcrNativeSuccess(String serviceId) {

    }

    @Override
    public void onOcrNativeError(BaseResponse baseResponse) {

    }

    /**
     * 统一返回映射接口
     */
    private void response(int code, String message) {
        // The error object gets an empty "serviceId"; the listener is cleared after onError, and
        // the screen closes even when no listener is set.
        if (TESeal.getInstance().getmAuthListener() != null) {
            JSONObject jsonObject = ErrCode.getJsonObject(code, message);
            try {
                jsonObject.put("serviceId", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TESeal.getInstance().getmAuthListener().onError(jsonObject);
            TESeal.getInstance().clearListener();
        }

        finish();
        finishRightOutAnimation();
    }

    /**
     * 已近是否到了失败次数的限制（3次）
     */
    private boolean arrivedOcrFailureLimit() {
        // With the counter at 1 or 2 the user may retry; at 3 or more this returns true and the
        // callers end the flow.
        if (ocrFailureCount >= 3) {
            return true;
        }
        return false;
    }
}
