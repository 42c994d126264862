/*
 * Runs the last step of real-name verification. It makes sure the ID card image is on OSS and
 * registered through the presenter's OCR call, uploads the face data for the current face
 * provider, asks the presenter to compare, and reports the result to the TESeal auth listener.
 * Each stage is asynchronous: uploadIdCard, uploadOcrNative (answered in onOcrNativeSuccess or
 * onOcrNativeError), uploadData with one or two OSS uploads, then faceCompare (answered in
 * onFaceCompareSuccess or onFaceCompareError). OSS keys and the service id live in fields, so
 * later stages and retries reuse what earlier ones produced.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity.Face;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.LocalStorage.FaceSolutionStatistics;
import cn.talreno.esign.tsignlivenesssdk.bean.OcrBean;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.presenter.WaitFaceAllComparePresenter;
import cn.talreno.esign.tsignlivenesssdk.util.Base64;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IWaitFaceAllCompareView;
import cn.talreno.network.enums.EnumFaceSolution;
import cn.talreno.network.util.androidCommonMaster.StringUtils;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.FileUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, so the presenter calls the OCR and compare results back into the
 * onXxx methods below.
 */
public class WaitFaceAllCompareActivity extends BaseActivity implements IWaitFaceAllCompareView {

    /**
     * Created in onCreate with this activity as its view; every OSS upload and server call goes
     * through it.
     */
    WaitFaceAllComparePresenter mPresenter;
    /**
     * OSS key of the Base64 text of the ID card image. It is seeded from CollectInfoInstance and
     * filled by the upload in uploadIdCard when empty.
     */
    private String mIdCardOssKey;
    /**
     * Key of the JunYu data photo or of the YiTu verification package; faceCompare sends it as the
     * data photo.
     */
    private String mDataPhotoOssKey;
    /**
     * Set only on the JunYu path; on the YiTu path it stays null when faceCompare runs.
     */
    private String mSelfPhotoOssKey;
    /**
     * Comes from the "resultData" intent extra. The OCR call, faceCompare and the success and
     * error reports dereference it directly, so the intent must carry it.
     */
    private OcrBean mOcrBean;
    private String mIdCardPath;
    private CollectInfoInstance mPerson;
    /**
     * Starts as CollectInfoInstance's serviceId1 and is replaced by the id from
     * onOcrNativeSuccess. The error reports attach it.
     */
    private String mServiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_face_all_compare);
        mPresenter = new WaitFaceAllComparePresenter(this);
        // The no-argument getter can return null before the instance is built with a context, so
        // it is built here before the getters below and in initData use it.
        if (CollectInfoInstance.getInstance() == null) {
            CollectInfoInstance.getInstance(this);
        }
        // Read in onCreate so that uploadIdCard can skip the ID card upload when an earlier pass
        // already stored a key.
        mIdCardOssKey = CollectInfoInstance.getInstance().getIdCardOssKey();
    }

    @Override
    protected void initView() {
        mTitlePrev.setVisibility(View.INVISIBLE);
        mTitleNext.setVisibility(View.INVISIBLE);
        mTitleText.setText("人脸识别");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        mServiceId = CollectInfoInstance.getInstance().getServiceId1();
        mIdCardPath = getIntent().getStringExtra("filePath");
        mOcrBean = (OcrBean) getIntent().getSerializableExtra("resultData");
        mPerson = CollectInfoInstance.getInstance();

        // Starts the chain once the intent extras and shared instance have been read into fields.
        uploadIdCard();
    }

    /**
     * Left empty so the system back key does nothing. The only ways out of this screen are the
     * dialog buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Picks the entry stage from the stored state. If the key and service id are both set, it goes
     * straight to uploadData. If the key is empty and filePath is empty, it shows getDataError. If
     * the key is empty and a path such as "/x.jpg" is given, it uploads the file and then runs
     * OCR. If the key is set but the service id is empty, it runs OCR only. The ossFailure retry
     * also enters here.
     */
    public void uploadIdCard() {
        if (!StringUtils.isEmpty(mIdCardOssKey) &&
                !StringUtils.isEmpty(mServiceId)) {
            uploadData();
        } else if (StringUtils.isEmpty(mIdCardOssKey)) {
            if (StringUtils.isEmpty(mIdCardPath)) {
                getDataError();
            } else {
                // The image bytes are Base64-encoded and the bytes of that text are uploaded, not
                // the raw image. Base64 output is ASCII, so getBytes gives one byte per character.
                byte[] imageB = FileUtil.GetBytes(mIdCardPath);
                String imageBase64 = Base64.encode(imageB);
                imageB = imageBase64.getBytes();
                mPresenter.ossDoUploadByte(imageB, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The object key taken from the request is what the OCR call and
                        // faceCompare refer to later.
                        final String osskey = request.getObjectKey();
                        Log.d(IdCardAutoActivity.class.getSimpleName() + ":dev", "SendSignPicToOSS    osskey=" + osskey);
                        // OSS callbacks are not on the UI thread. The field update and the next
                        // stage are posted back so that stage and any dialog run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIdCardOssKey = osskey;
                                uploadOcrNative();
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ossFailure(clientExcepion, serviceException);
                            }
                        });
                    }
                });
            }
        } else {
            uploadOcrNative();
        }
    }

    private void uploadOcrNative() {
        // Sends the ID card key with the OCR fields and the fixed "HH" argument. The answer
        // arrives in onOcrNativeSuccess or onOcrNativeError.
        mPresenter.ocrNative(mIdCardOssKey,
                mOcrBean.getName(), mOcrBean.getIdNo(),
                mOcrBean.getBirthday(), mOcrBean.getAddress(),
                mOcrBean.getNational(), mOcrBean.getSex(), "HH");
    }

    private void uploadData() {
        // Only YiTu and JunYu are handled. YiTu uploads one package; JunYu uploads the self photo
        // and then the data photo.
        if (FaceSolutionStatistics.getInstance().getCurrentFace() == EnumFaceSolution.YiTu) {
            UploadYiTuData();
        } else if (FaceSolutionStatistics.getInstance().getCurrentFace() == EnumFaceSolution.JunYu) {
            uploadJunYuSelfPhoto();
        }
    }

    private void uploadJunYuSelfPhoto() {
        // The presenter returns the self photo as a Base64 string; an empty string means no photo
        // was collected.
        String selfDataB64 = mPresenter.getSelfPhoto(mPerson);
        if (StringUtils.isEmpty(selfDataB64)) {
            getDataError();
        } else {
            Log.d(TAG, "selfDataB64.length=    " + selfDataB64.length());
            mPresenter.ossDoUploadByte(selfDataB64.getBytes(), null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    // The key is stored while still on the callback thread, before hopping to the
                    // UI thread to start the data photo upload.
                    mSelfPhotoOssKey = putObjectRequest.getObjectKey();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The upload is chained here so that faceCompare sees both JunYu keys.
                            UploadJunYuDataPhoto();
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, final ClientException clientException, final ServiceException serviceException) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ossFailure(clientException, serviceException);
                        }
                    });
                }
            });
        }
    }

    private void ocrError(final BaseResponse baseResponse) {
        // The message defaults to the text for 10513. Code 260034 replaces it with a fixed retry
        // message, but the code reported stays 10513.
        String msg = ErrCode.getMessage(ErrCode.ERR_CODE_10513);
        if (baseResponse.errCode == 260034) {
            msg = "认证失败，请稍后重试";
        }
        final String finalErrMsg = msg;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(finalErrMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TESeal.getInstance().getmAuthListener() != null) {
                            // Reports code 10513 with the message the dialog showed. The listener
                            // is cleared so it is notified once.
                            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_10513, finalErrMsg);
                            TESeal.getInstance().getmAuthListener().onError(jsonObject);
                            TESeal.getInstance().clearListener();
                        }
                        finish();
                        finishRightOutAnimation();
                    }
                })
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative code repeats only the OCR call with the same key and fields.
                        // Any other code restarts from the ID card screen.
                        if (baseResponse.errCode < 0) {
                            uploadOcrNative();
                        } else {
                            retry();
                        }
                    }
                }).create();
        // Not cancelable, and the key listener returns true for SEARCH and BACK to consume them.
        // The dialog closes only through its buttons, as in the other dialogs here.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (((keyCode == KeyEvent.KEYCODE_SEARCH)) || ((keyCode == KeyEvent.KEYCODE_BACK))) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Shown when the ID card path, the JunYu self photo or the JunYu data photo is missing.
     */
    private void getDataError() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("实名认证失败")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TESeal.getInstance().getmAuthListener() != null) {
                            // Code 10503 with its standard message. The service id is added, and
                            // may still be the initial one if OCR has not run.
                            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_10503, ErrCode.getMessage(ErrCode.ERR_CODE_10503));
                            try {
                                jsonObject.put("serviceId", mServiceId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TESeal.getInstance().getmAuthListener().onError(jsonObject);
                            TESeal.getInstance().clearListener();
                        }
                        finish();
                        finishRightOutAnimation();
                    }
                })
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the OCR and compare errors, this always goes back to the ID card
                        // screen.
                        retry();
                    }
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (((keyCode == KeyEvent.KEYCODE_SEARCH)) || ((keyCode == KeyEvent.KEYCODE_BACK))) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    private void UploadJunYuDataPhoto() {
        // Same pattern as the self photo: an empty Base64 string ends in getDataError, otherwise
        // the upload result feeds faceCompare.
        String dataPhotoB64 = mPresenter.getDataPhoto(mPerson);
        if (StringUtils.isEmpty(dataPhotoB64)) {
            getDataError();
        } else {
            Log.d(TAG, "dataPhotoB64.length=    " + dataPhotoB64.length());
            mPresenter.ossDoUploadByte(dataPhotoB64.getBytes(), null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    mDataPhotoOssKey = putObjectRequest.getObjectKey();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only after both JunYu keys are stored.
                            faceCompare();
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, final ClientException clientException, final ServiceException serviceException) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ossFailure(clientException, serviceException);
                        }
                    });
                }
            });
        }
    }

    private void UploadYiTuData() {
        // The verification package comes from the intent extra that YiTuLivenessActivity adds. It
        // is Base64-encoded and uploaded as text, and its key is used as the data photo key.
        byte[] imagePackage = getIntent().getByteArrayExtra("verification_package_full");
        String imageB64 = Base64.encode(imagePackage);
        imagePackage = imageB64.getBytes();
        mPresenter.ossDoUploadByte(imagePackage, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                mDataPhotoOssKey = putObjectRequest.getObjectKey();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceCompare();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, final ClientException clientException, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ossFailure(clientException, serviceException);
                    }
                });
            }
        });
    }

    /**
     * Presenter messages are ignored on this screen; results arrive only through the typed
     * callbacks.
     */
    @Override
    public void onShowMessage(String msg) {
    }

    /**
     * Shared failure dialog for every OSS upload: the ID card image, the JunYu photos and the YiTu
     * package.
     */
    private void ossFailure(final ClientException clientException, final ServiceException serviceException) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("网络异常,请稍后再认证")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TESeal.getInstance().getmAuthListener() != null) {
                            // The message is "" when both exceptions are null. When both are
                            // present, the service exception's message wins because it is checked
                            // last.
                            String exceptionMsg = "";
                            if (clientException != null) {
                                exceptionMsg = clientException.getMessage();
                            }
                            if (serviceException != null) {
                                exceptionMsg = serviceException.getMessage();
                            }
                            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_10502, exceptionMsg);
                            try {
                                jsonObject.put("serviceId", mServiceId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TESeal.getInstance().getmAuthListener().onError(jsonObject);
                            TESeal.getInstance().clearListener();
                        }
                        finish();
                        finishRightOutAnimation();
                    }
                })
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying re-enters uploadIdCard, which resumes from the stored fields.
                        // For example, if the ID card key and service id are set and a JunYu photo
                        // failed, uploadData uploads both photos again.
                        uploadIdCard();
                    }
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (((keyCode == KeyEvent.KEYCODE_SEARCH)) || ((keyCode == KeyEvent.KEYCODE_BACK))) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    @Override
    public void onFaceCompareSuccess(final String serviceId, final String evidenceId, EnumFaceSolution nextProvider, String idno) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("实名认证成功")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TESeal.getInstance().getmAuthListener() != null) {
                            // Code 0 with its message, plus the ID card image paths, name, id
                            // number and validity taken from the OCR bean.
                            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_0, ErrCode.getMessage(ErrCode.ERR_CODE_0));
                            try {
                                jsonObject.put("serviceId", serviceId);
                                jsonObject.put("evidenceId", evidenceId);
                                jsonObject.put("filePath", mOcrBean.getFrontImagePath());
                                jsonObject.put("name", mOcrBean.getName());
                                jsonObject.put("idNo", mOcrBean.getIdNo());
                                jsonObject.put("backIdCardPath", mOcrBean.getBackImagePath());
                                jsonObject.put("validity", mOcrBean.getValidity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TESeal.getInstance().getmAuthListener().onSuccess(jsonObject);
                            TESeal.getInstance().clearListener();
                        }
                        finish();
                        finishRightOutAnimation();
                    }
                }).create();
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (((keyCode == KeyEvent.KEYCODE_SEARCH)) || ((keyCode == KeyEvent.KEYCODE_BACK))) {
                    return true;
                }
                return false;
            }
        });
        // Builds and shows the dialog from the configured builder; the earlier chained create
        // result is not what is shown.
        builder.create().show();
    }

    @Override
    public void onFaceCompareError(final BaseResponse resp, String evidenceId, EnumFaceSolution nextProvider, String idno, final String facerecoCompareFailure) {
        String s;
        // For a negative code the presenter's message is shown as is; any other code shows a fixed
        // failure text.
        if (resp.errCode < 0) {
            s = resp.msg;
        } else {
            s = "实名认证失败";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TESeal.getInstance().getmAuthListener() != null) {
                            // The reported code is derived from the facerecoCompareFailure string
                            // by ErrCode.parseToError, independent of resp.errCode.
                            int errcode = ErrCode.parseToError(facerecoCompareFailure);
                            JSONObject jsonObject = ErrCode.getJsonObject(errcode, ErrCode.getMessage(errcode));
                            try {
                                jsonObject.put("serviceId", mServiceId);
                                jsonObject.put("filePath", mOcrBean.getFrontImagePath());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TESeal.getInstance().getmAuthListener().onError(jsonObject);
                            TESeal.getInstance().clearListener();
                        }
                        finish();
                        finishRightOutAnimation();
                    }
                })
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative code reruns faceCompare with the stored keys, without any new
                        // upload. Other codes restart from the ID card screen.
                        if (resp.errCode < 0) {
                            faceCompare();
                        } else {
                            retry();
                        }
                    }
                });
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (((keyCode == KeyEvent.KEYCODE_SEARCH)) || ((keyCode == KeyEvent.KEYCODE_BACK))) {
                    return true;
                }
                return false;
            }
        });
        builder.create().show();
    }

    @Override
    public void onOcrNativeSuccess(String serviceId) {
        // The service id returned by OCR replaces the initial one, so faceCompare and later
        // reports use it.
        mServiceId = serviceId;
        uploadData();
    }

    @Override
    public void onOcrNativeError(BaseResponse baseResponse) {
        ocrError(baseResponse);
    }

    private void faceCompare() {
        // Passes all three OSS keys (the self photo key is null for YiTu), the OCR name and id
        // number, and value2 of the current face provider.
        mPresenter.faceCompare(mServiceId, mDataPhotoOssKey,
                mSelfPhotoOssKey, mIdCardOssKey, mOcrBean.getName(), mOcrBean.getIdNo(),
                FaceSolutionStatistics.getInstance().getCurrentFace().value2());

    }

    private void retry() {
        Intent intent = new Intent(this, IdCardAutoActivity.class);
        // With CLEAR_TOP, if an IdCardAutoActivity is already in the task, the activities above it
        // are cleared instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        finishRightOutAnimation();
    }
}
