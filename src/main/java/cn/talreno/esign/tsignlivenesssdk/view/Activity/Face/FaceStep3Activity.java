/*
 * Last screen before liveness detection. initData converts what the photo-capture path delivers
 * into what the compare step reads: the id_card, filePath and sessionId1 extras, plus the name and
 * ID number held in CollectInfoInstance, become the resultData OcrBean and the OSS key and service
 * id stored on CollectInfoInstance. The start button then lets a caller-registered
 * IdCardCompareListener veto the recognised ID number and name. On a veto the auth listener gets
 * ERR_CODE_10505 and the flow ends; otherwise the same intent goes on to YiTuLivenessActivity.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity.Face;

import android.os.Bundle;
import android.view.View;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.OcrBean;
import cn.talreno.esign.tsignlivenesssdk.callback.IdCardCompareListener;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;

/**
 * description: 人脸识别前一步：比对身份信息后进入活体检测
 */
public class FaceStep3Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsign_activity_face_step3);
    }

    @Override
    protected void initView() {
        mTitleText.setText("人脸识别");
        mTitleNext.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLiveness();
            }
        });
    }

    @Override
    protected void initData() {
        // 拍照识别方式传来的是id_card、filePath、sessionId1与CollectInfoInstance的姓名、身份证号，
        // 转成比对页读取的resultData、idCardOssKey、serviceId1
        if (getIntent().hasExtra("id_card")) {
            CollectInfoInstance person = CollectInfoInstance.getInstance();
            OcrBean ocrBean = new OcrBean();
            ocrBean.setName(person.getName());
            ocrBean.setIdNo(person.getIdcard());
            ocrBean.setFrontImagePath(getIntent().getStringExtra("filePath"));
            // putExtra on getIntent() changes the intent this screen holds, so startLiveness and
            // the next activity both see the bean.
            getIntent().putExtra("resultData", ocrBean);
            person.setIdCardOssKey(getIntent().getStringExtra("id_card"));
            person.setServiceId1(getIntent().getStringExtra("sessionId1"));
        }
    }

    private void startLiveness() {
        IdCardCompareListener compareListener = TESeal.getInstance().getmIdCardCompareListener();
        OcrBean ocrBean = (OcrBean) getIntent().getSerializableExtra("resultData");
        // With no compare listener registered, the check is skipped and liveness starts directly.
        if (compareListener != null && !compareListener.compare(ocrBean.getIdNo(), ocrBean.getName())) {
            if (TESeal.getInstance().getmAuthListener() != null) {
                TESeal.getInstance().getmAuthListener().onError(ErrCode.getJsonObject(ErrCode.ERR_CODE_10505, ErrCode.getMessage(ErrCode.ERR_CODE_10505)));
                TESeal.getInstance().clearListener();
            }
            finish();
            finishRightOutAnimation();
            return;
        }
        getIntent().setClass(this, YiTuLivenessActivity.class);
        startActivity(getIntent());
        rightInLeftOutAnimation();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (TESeal.getInstance().getmAuthListener() != null) {
            TESeal.getInstance().getmAuthListener().onCancel(ErrCode.getJsonObject(ErrCode.ERR_CODE_1, ErrCode.getMessage(ErrCode.ERR_CODE_1)));
            TESeal.getInstance().clearListener();
        }
        super.onBackPressed();
    }
}
