/*
 * Takes the identity-card scan results and hands off to FaceStep3Activity. The front-side callback
 * fills an OcrBean from the scan, attaches it to this screen's intent and uploads the card image
 * through the presenter; on upload success the OSS key goes into the CollectInfoInstance singleton
 * and the presenter makes the native OCR request, whose success stores the returned service id
 * there as well. When the config asks for the back side, a dialog prompts for it and
 * idCardInfoBack completes the same bean before moving on. The front callback must come first,
 * because the later steps read ocrBean.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.OcrBean;
import cn.talreno.esign.tsignlivenesssdk.presenter.IdCardCameraPresenter;
import cn.talreno.esign.tsignlivenesssdk.util.Base64;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep3Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IIdCardCameraView;
import cn.talreno.network.util.androidCommonMaster.StringUtils;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.FileUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.intsig.idcardscan.sdk.ResultData;

public class IdCardAutoActivity extends IdCardPreviewActivity implements IIdCardCameraView {

    /**
     * Null until the front callback creates it; the back callback and the upload follow-up both
     * read it.
     */
    private OcrBean ocrBean;
    IdCardCameraPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new IdCardCameraPresenter(this);
        // Creates the singleton with this context if it is missing, because the callbacks below
        // call the no-argument getInstance and use its result directly.
        if(CollectInfoInstance.getInstance() == null)
        {
            CollectInfoInstance.getInstance(this);
        }
        isFront = true;
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void setListener() {
        super.setListener();

    }


    /**
     * Called with the front-side scan. The intent, reused later to start FaceStep3Activity,
     * carries this object under "resultData" and the card image under "filePath". The back-side
     * callback fills in the rest of this same object.
     */
    @Override
    public void IdCardInfoFront(String idNo, final String name, final String path, ResultData card) {
        //获取到身份证正面信息，将图片信息的base64值，传到ocr/native接口  后面背面再组装这个对象  目的是穿透传参
        ocrBean = new OcrBean();
        ocrBean.setFrontImagePath(path);
        ocrBean.setIdNo(idNo);
        ocrBean.setName(name);
        ocrBean.setBirthday(card.getBirthday());
        ocrBean.setAddress(card.getAddress());
        ocrBean.setNational(card.getNational());
        ocrBean.setSex(card.getSex());
        getIntent().putExtra("resultData",ocrBean);
        getIntent().putExtra("filePath", path);
        // Upload, navigation and dialog all run on the UI thread; the upload starts before either
        // branch, so it is already under way when this screen finishes at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUploadFileToOss(path);    // 图片也要先上传
                // Without a back side, the intent that already holds the front data is retargeted
                // to FaceStep3Activity and started, and this screen closes.
                if (!TESeal.getInstance().getConfig().isNeedIdCardBack()) {
                    getIntent().setClass(IdCardAutoActivity.this, FaceStep3Activity.class);
                    startActivity(getIntent());
                    rightInLeftOutAnimation();
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IdCardAutoActivity.this);
                    // The confirm button and cancelling the dialog both set the same back-side
                    // tip, so either way scanning goes on with the back.
                    builder.setMessage("身份证正面识别成功,请继续识别身份证背面")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setTip("请将身份证背面放在框内识别");
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setTip("请将身份证背面放在框内识别");
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void idCardInfoBack(final String validity,  final String imagePath) {
        // Dereferences ocrBean, so this must come after IdCardInfoFront has run.
        ocrBean.setValidity(validity);
        ocrBean.setBackImagePath(imagePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same handoff as the front-only branch: the current intent is retargeted and
                // started, then this screen finishes.
                getIntent().setClass(IdCardAutoActivity.this, FaceStep3Activity.class);
                startActivity(getIntent());
                rightInLeftOutAnimation();
                finish();
            }
        });
    }

    public void doUploadFileToOss(String photoPath)
    {
        // An empty path skips the upload, and with it the stored OSS key and the native OCR
        // request.
        if(!StringUtils.isEmpty(photoPath))
        {
            // The upload carries the Base64 text of the file, turned into bytes, not the raw image
            // bytes.
            byte[] imageB = FileUtil.GetBytes(photoPath);
            String imageBase64 = Base64.encode(imageB);
            imageB = imageBase64.getBytes();
            mPresenter.ossDoUploadByte(imageB,
                    null,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // The object key identifies the uploaded image and is what the OCR
                            // request is sent with.
                            final String osskey = request.getObjectKey();
                            Log.d(IdCardAutoActivity.class.getSimpleName()+":sdkdev", "SendSignPicToOSS    osskey="+osskey );
                            // Moves to the UI thread before writing the singleton and calling the
                            // presenter again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The key is stored first, then sent together with the
                                    // front-side fields from ocrBean and the fixed "HH" argument;
                                    // the result comes back through onOcrNativeSuccess or
                                    // onOcrNativeError.
                                    CollectInfoInstance.getInstance().setIdCardOssKey(osskey);
                                    //图片已上传到Oss      带着传过来的实名信息一起上传
                                    mPresenter.ocrNative(osskey, ocrBean.getName(), ocrBean.getIdNo(), ocrBean.getBirthday(), ocrBean.getAddress(), ocrBean.getNational(), ocrBean.getSex(), "HH");
                                }
                            });
                        }

                        // A failed upload leaves the id-card OSS key unset, so the compare screen
                        // uploads the card again from "filePath" and reports a failure there.
                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                        }
                    });


        }
    }

    @Override
    public void onOcrNativeSuccess(String serviceId) {
        // Keeps the service id in the singleton for the steps after this screen.
        CollectInfoInstance.getInstance().setServiceId1(serviceId);
    }

    /**
     * An error leaves serviceId1 unset and shows nothing to the user.
     */
    @Override
    public void onOcrNativeError(BaseResponse baseResponse) {

    }

    /**
     * Left empty: this screen records results only through the native OCR callbacks.
     */
    @Override
    public void onOcrSuccess(String serviceId, String name, String idno) {

    }

    @Override
    public void onOcrError(BaseResponse baseResponse) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
