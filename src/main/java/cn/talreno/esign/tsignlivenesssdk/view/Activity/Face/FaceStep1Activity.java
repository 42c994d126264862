/*
 * Intro screen of the face flow. The start button reuses the incoming intent, so all of its extras
 * travel on; it retargets the intent to IdCardCameraActivity and closes this screen. Back instead
 * reports a cancel with ERR_CODE_1 to the auth listener registered on TESeal, clears the listeners
 * so the result goes out once, and closes.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity.Face;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardCameraActivity;

import org.json.JSONObject;

/**
 * 人脸认证第一步：说明后进入身份证拍照(摄像头方式)
 */
public class FaceStep1Activity extends BaseActivity {

    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsign_activity_face_step1);
    }

    @Override
    protected void initView() {
        btnStart = (Button) findViewById(R.id.btn_start);
    }

    @Override
    protected void setListener() {
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick reports a rapid repeat tap, the click is ignored, so a double
                // tap does not start the camera screen twice.
                if (!BaseActivity.isFastClick()) {
                    Intent intent = getIntent();
                    intent.setClass(FaceStep1Activity.this, IdCardCameraActivity.class);
                    startActivity(intent);
                    rightInLeftOutAnimation();
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        mTitleText.setText("身份认证");
        mTitleNext.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Without a registered listener the screen still closes, but no one is told of the cancel.
        if (TESeal.getInstance().getmAuthListener() != null) {
            JSONObject jsonObject = ErrCode.getJsonObject(ErrCode.ERR_CODE_1, ErrCode.getMessage(ErrCode.ERR_CODE_1));
            TESeal.getInstance().getmAuthListener().onCancel(jsonObject);
            TESeal.getInstance().clearListener();
        }
        finish();
        finishRightOutAnimation();
    }
}
