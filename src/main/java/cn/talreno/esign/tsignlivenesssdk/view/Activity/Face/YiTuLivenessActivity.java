/*
 * Hosts the YiTu liveness check and acts as its listener. start() marks that detection began, so
 * pressing back reports cancel code 2 instead of code 1. On success, the intent this activity was
 * started with is reused, with the verification package added, to open WaitFaceAllCompareActivity
 * one second later. Its extras therefore carry over.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity.Face;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.util.PageChangeAnim;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.IYiTuLivenessListener;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import org.json.JSONObject;

public class YiTuLivenessActivity extends BaseActivity implements IYiTuLivenessListener {


    /**
     * Set by start() and read only by onBackPressed to choose the cancel code.
     */
    public boolean mIsLivenessStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yitu_liveness);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕常亮
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        mTitlePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Code 1 means back was pressed before detection started, code 2 after. The listener is
        // cleared so it is notified once.
        if (TESeal.getInstance().getmAuthListener() != null) {
            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_1, ErrCode.getMessage(ErrCode.ERR_CODE_1));
            if (mIsLivenessStarted) {
                jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_2, ErrCode.getMessage(ErrCode.ERR_CODE_2));
            }
            TESeal.getInstance().getmAuthListener().onCancel(jsonObject);
            TESeal.getInstance().clearListener();
        }
        finish();
        finishRightOutAnimation();
    }

    @Override
    protected void initData() {
        mTitleNext.setVisibility(View.INVISIBLE);
        mTitleText.setText("人脸识别");
    }

    @Override
    public void success(final LivenessDetectionFrames fLivenessDetectionFrames) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reusing getIntent() keeps the extras this screen received, such as the ID card
                // path and OCR result, for the compare screen.
                Intent i = getIntent();
                i.setClass(YiTuLivenessActivity.this, WaitFaceAllCompareActivity.class);
                i.putExtra("is_success", true);
                i.putExtra("verification_package_full", fLivenessDetectionFrames.verificationPackageFull);
                startActivity(i);
                finish();
                PageChangeAnim.FadeInFadeOut(YiTuLivenessActivity.this);
            }
        }, 1000L);
    }

    @Override
    public void start() {
        mIsLivenessStarted = true;
    }


}
