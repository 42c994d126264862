/*
 * Runs a two-stage face liveness check inside a Fragment. The first stage is an environment check
 * fed by camera preview frames. The second is an action-based body check whose messages drive the
 * hint text, voice prompts, a countdown bar and a success animation. The host Activity must
 * implement IJunYuLivenessListener. onActivityCreated binds the views and creates the shared
 * singletons, and onResume starts the camera and the environment check. On PICTURE_AUTO_SUCCESS
 * the preview callback is swapped to the body check, whose final result is stored in
 * CollectInfoInstance before listener.success(). onPause releases both checks and the camera, so
 * each resume starts again from the environment stage.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.BodyCheckFlowInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PictureBodyImpl;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PictureSelfCheckInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PictureSelfImpl;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PlaySoundInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SaveTestPhotoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SharedPrefCfgInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.App;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.BmpUtil;
import cn.talreno.tsignlivenesssdkbase.jun_yu.view.CameraView;
import cn.talreno.tsignlivenesssdkbase.util.customer_view.DrawHookView;
import cn.talreno.tsignlivenesssdkbase.util.customer_view.TextCircleView;

import com.junyufr.szt.util.InvokeSoLib;
import com.oliveapp.face.livenessdetectionviewsdk.uicomponents.CircularCountDownProgressBar;
import com.oliveapp.face.livenessdetectionviewsdk.utils.AudioModule;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class JunYuAuthFragment extends Fragment {

    /**
     * Ten seconds per action. It is passed to the progress bar both as the remaining time and as
     * the total. reSetTime resets time to this value, and each countdown tick in OnMsg subtracts
     * 1000, so ten ticks take it to zero.
     */
    public static final int ACTION_TIMEOUT_MILLISECOND = 1000 * 10;
    /**
     * Values of msg.what checked by mPictureSelfCheckHandler. Only PICTURE_AUTO_SUCCESS and
     * PICTURE_STOP_SCAN have cases there, so PICTURE_AUTO_FAIL falls to the default branch.
     */
    public static final int PICTURE_AUTO_SUCCESS = 113;
    public static final int PICTURE_AUTO_FAIL = 114;
    public static final int PICTURE_STOP_SCAN = 115;
    /**
     * A msg.what handled by OnMsg, whose Integer obj is written straight into the countdown bar.
     */
    public static final int MY_TIME_CHANGE = 12345;

    private CircularCountDownProgressBar mOliveappCountDownProgressbar;

    private ImageView mIvFaceFrame;
    private TextView mTxthintMsg;
    private Timer mCountDownTimer;
    private TimerTask mCountDownTimerTask;

    /**
     * Remaining milliseconds of the current action countdown, driven by reSetTime and the
     * countdown-tick message.
     */
    private int time;

    /**
     * Set in onPause from PlaySoundInstance so that playing media is paused there.
     */
    private boolean bBeforePauseTickPlay = false; // for pause tick play
    // before
    private boolean isFrist = true;
    private int mScreenWidth;
    private int mScreenHeight;

    private AnimationDrawable mTipAnim;
    private CameraView mCameraView;
    /**
     * Environment-stage callback. It is created lazily once and reused by initCameraView and
     * reStartEnvir.
     */
    private Camera.PreviewCallback mPictureSelfCheckPreviewCallback;
    /**
     * Body-check-stage callback, created lazily on the first reStartBodyCheck and reused
     * afterwards.
     */
    private Camera.PreviewCallback mPreviewCallback;

    private int mCurindexT;
    private float mProHeight;
    private DrawHookView iv_success;
    private TextCircleView tv_wait;
    private AudioModule mAudioModule;

    /**
     * The host Activity, cast in onAttach. start() is called when the environment check passes,
     * and success() is called when the body check finishes.
     */
    private IJunYuLivenessListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.junyu_activity_auth, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView1 uses getView(), so it must run after onCreateView. That is why it sits here
        // and not in onCreate.
        initView1();

        // Each singleton is first looked up with the no-argument getInstance, and the
        // Activity-taking overload is called only when that returns null.
        if (SharedPrefCfgInstance.getInstance() == null) {
            SharedPrefCfgInstance.getInstance(getActivity());
        }
        if (CollectInfoInstance.getInstance() == null) {
            CollectInfoInstance.getInstance(getActivity());
        }
        if (SaveTestPhotoInstance.getInstance() == null) {
            SaveTestPhotoInstance.getInstance(getActivity());
        }
        if (PlaySoundInstance.getInstance() == null) {
            PlaySoundInstance.getInstance(getActivity());
        }
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails at once here, with a message
            // naming the required interface.
            listener = (IJunYuLivenessListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + IJunYuLivenessListener.class.getSimpleName());
        }

    }


    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without the camera surface view there is nothing to check, so the app is exited.
        if (!initCameraView()) {
            App.ExitApp();
        }
        if (mAudioModule == null) {
            mAudioModule = new AudioModule();
        }
        mTxthintMsg.setText(R.string.oliveapp_step_hint_focus);
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init();
        }
        if (PictureSelfCheckInstance.getInstance() == null) {
            PictureSelfCheckInstance.getInstance(getActivity());
        }
        // The handler is attached before Init, so results reach mPictureSelfCheckHandler. The
        // IsInit guard skips setup when the check is already running.
        if (PictureSelfCheckInstance.getInstance() != null && !PictureSelfCheckInstance.getInstance().IsInit()) {
            PictureSelfCheckInstance.getInstance().setHandler(mPictureSelfCheckHandler);
            PictureSelfCheckInstance.getInstance().Init();
        }

        mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_getready");

        showWhich(Which.Wait);

    }

    @Override
    public void onPause() {
        super.onPause();

        // PlaySoundInstance is not null-checked here. This relies on onActivityCreated having
        // created it.
        bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
        if (bBeforePauseTickPlay) {
            PlaySoundInstance.getInstance().pauseMediaPlay();
        }
        // Both checks and the camera are released, so onResume restarts the flow from the
        // environment stage.
        if (PictureSelfCheckInstance.getInstance() != null) {
            PictureSelfCheckInstance.getInstance().Release();
        }
        if (BodyCheckFlowInstance.getInstance() != null) {
            BodyCheckFlowInstance.getInstance().Release();
        }
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }

        stopCountDownTimer();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The audio module is dropped on stop and rebuilt lazily in onResume.
        if (mAudioModule != null) {
            mAudioModule.release();
            mAudioModule = null;
        }
    }

    private void initView1() {
        mIvFaceFrame = (ImageView) getView().findViewById(R.id.face_frame);

        mTxthintMsg = (TextView) getView().findViewById(R.id.oliveapp_step_hint_text);
        mOliveappCountDownProgressbar =
                (CircularCountDownProgressBar) getView().findViewById(R.id.oliveapp_step_countdown_progressbar);

        iv_success = (DrawHookView) getView().findViewById(R.id.iv_success);
        tv_wait = (TextCircleView) getView().findViewById(R.id.tv_wait);
        showWhich(Which.Wait);
    }

    private boolean initCameraView() {
        // A null result makes onResume exit the app.
        mCameraView = (CameraView) getView().findViewById(R.id.SurfaceView1);
        if (mCameraView == null) {
            return false;
        }
        mCameraView.setFirstCameraId(1);
        mCameraView.setFullScreen(false);
        if (mPictureSelfCheckPreviewCallback == null) {
            mPictureSelfCheckPreviewCallback = new PictureSelfImpl(getActivity(), mCameraView);
        }

        mCameraView.setPreviewCallback(mPictureSelfCheckPreviewCallback);
        // The camera view and face frame are sized after the environment callback is attached.
        setParams();

        return true;
    }

    private void setParams() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;

        ViewGroup.LayoutParams lp = mCameraView.getLayoutParams();
        lp.width = mScreenWidth;
        // Integer division gives a 3:4 portrait box. For example, a width of 1080 gives 360 * 4 =
        // 1440 pixels of height. A width of 1081 also gives 1440.
        lp.height = (mScreenWidth / 3) * 4;
        mCameraView.setLayoutParams(lp);

        ViewGroup.LayoutParams oliveLp = mIvFaceFrame.getLayoutParams();
        oliveLp.width = mScreenWidth;
        oliveLp.height = (mScreenWidth / 3) * 4;
        mIvFaceFrame.setLayoutParams(oliveLp);
        mIvFaceFrame.setImageDrawable(getResources().getDrawable(R.drawable.oliveapp_face_without_skeleton1));

        // FIT_START keeps the face outline aligned to the top-left of the frame, matching the
        // preview above it.
        mIvFaceFrame.setScaleType(ImageView.ScaleType.FIT_START);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sound is fully released only on destroy; onPause merely pauses playback.
        if (PlaySoundInstance.getInstance() != null) {
            PlaySoundInstance.getInstance().Release();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mPictureSelfCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("环境检测不成功的原因调试", msg.toString());
            switch (msg.what) {
                // saveSelfPhoto must run before reStartBodyCheck. It reads the bitmap cache of
                // PictureSelfCheckInstance, which reStartBodyCheck releases.
                case PICTURE_AUTO_SUCCESS:
                    Log.d(JunYuAuthFragment.class.getSimpleName(), "环境检测成功");
                    if (listener != null) {
                        listener.start();
                    }

                    saveSelfPhoto();
                    reStartBodyCheck();
                    break;


                case PICTURE_STOP_SCAN:
                    // The preview is stopped but the camera is not released, so reStartEnvir can
                    // start it again.
                    if (mCameraView != null) {
                        mCameraView.stopPreview();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OnMsg(msg);

        }
    };

    /**
     * msg.obj is cast to Integer, so any other object type throws ClassCastException here. A null
     * obj is tolerated by every case except MY_TIME_CHANGE.
     */
    private void OnMsg(Message msg) {
        Integer value;
        value = (Integer) msg.obj;

        switch (msg.what) {
            case 7:
                break;
            case 5: // action count changed
                if (value != null) {
                    parseTotalCount(value);
                }
                break;
            // An action index above zero restarts the timers and refills the countdown. Index 0
            // only passes through parseTargetOperationAction, which leaves the text unchanged.
            case 1: // target action changed
                if (value != null) {
                    parseTargetOperationAction(value);
                    if (value > 0) {
                        stopCountDownTimer();
                        startCountDownTimer();
                        reSetTime();
                    }
                }
                break;
            case 8: // action progress update
                if (value != null) {
                    cn.talreno.tsignlivenesssdkbase.jun_yu.util.Log.i("动作程度============" + value);
                }


                break;


            case 6: // countdown tick
                if (value != null) {
                    cn.talreno.tsignlivenesssdkbase.jun_yu.util.Log.i("需要改变倒计时=============" + value);
                }

                // The decrement is applied whatever the message value is. For example, right after
                // reSetTime, one tick gives 10000 - 1000 = 9000.
                time -= 1000;
                mOliveappCountDownProgressbar.setRemainTimeSecond(time, ACTION_TIMEOUT_MILLISECOND);

                break;
            case 3: // action state changed
                Log.d(JunYuAuthFragment.class.getSimpleName(), " 动作执行成功还是失败需要改变="+value);

                // Values 0 and 1 both stop the timer. Only 0 also replays the success animation,
                // which then leads into a fresh countdown.
                if (value != null && (value == 0 || value == 1)) {
                    stopCountDownTimer();
                }

                if (value != null && value == 0) {
                    startSuccessWithCountDown();
                }
                break;
            case 0: // hint message
                if (value != null) {
                    parseHintMsg(value);
                }
                break;
            case 9: // body check finished
                if (value != null) {
                    // Timers stop only for a non-null result, after the result has been stored and
                    // the listener told.
                    parseFinishBodyCheck(value);
                    stopCountDownTimer();
                }
                break;


            // The value is passed straight to the progress bar and must be non-null, because it is
            // unboxed.
            case MY_TIME_CHANGE:

                mOliveappCountDownProgressbar.setRemainTimeSecond(value, ACTION_TIMEOUT_MILLISECOND);

                break;


            default:
                break;
        }

    }


    /**
     * Refills both the local counter and the progress bar to the full timeout, so later ticks
     * count down from 10000.
     */
    private void reSetTime() {
        time = ACTION_TIMEOUT_MILLISECOND;
        mOliveappCountDownProgressbar.setRemainTimeSecond(ACTION_TIMEOUT_MILLISECOND, ACTION_TIMEOUT_MILLISECOND);
    }

    // 실시간 메시지처리
    @SuppressLint("NewApi")
    private boolean parseHintMsg(int msg) {
        if (msg < 0 || mTxthintMsg == null) {
            return false;
        }
        if (msg == 2 ||
                msg == 5 ||
                msg == 6 ||
                msg == 7) {
            stopCountDownTimer();
        }

        if (msg != 4
                && msg != 6
                && msg != 7) {
            mTxthintMsg.setText("");
        } else {
            if (msg == 4) {
                Log.d(JunYuAuthFragment.class.getSimpleName(), "请靠近摄像头");
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "junyu_anear");
                }
            }

            if (msg == 6) {
                Log.d(JunYuAuthFragment.class.getSimpleName(), "无人");
                reStartEnvir();
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_verificationfail");
                }
            }
            if (msg == 7) {
                Log.d(JunYuAuthFragment.class.getSimpleName(), "超时");
                reStartEnvir();
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_verificationfail");
                }
            }
        }

        if (msg == 2) {
            // For code 2 the hint is cleared first, and then reStartEnvir sets it back to the
            // focus hint.
            reStartEnvir();
            if (mAudioModule != null) {
                mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_verificationfail");
            }
        }

        if (msg == 3) {
            if (mAudioModule != null) {
                mAudioModule.playAudio(getActivity(), "junyu_front");
            }
        }
        return true;
    }


    /**
     * Returns to the environment stage. It stops the preview, releases the body check, restores
     * the self-check callback and hint, restarts the preview, and re-initialises the native
     * library and the self-check with mPictureSelfCheckHandler.
     */
    private void reStartEnvir() {
        mCameraView.stopPreview();
        if (BodyCheckFlowInstance.getInstance() != null) {
            BodyCheckFlowInstance.getInstance().Release();
        }
        if(mAudioModule != null)
        {
            mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_getready");
        }

        if (mPictureSelfCheckPreviewCallback == null) {
            mPictureSelfCheckPreviewCallback = new PictureSelfImpl(getActivity(), mCameraView);
        }
        mTxthintMsg.setText(R.string.oliveapp_step_hint_focus);
        showWhich(Which.Wait);
// The callback is swapped before startPreview, so no frame reaches the body-check callback after
// the reset.
mCameraView.setPreviewCallback(mPictureSelfCheckPreviewCallback);
        mCameraView.startPreview();
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init();
        }

        if (PictureSelfCheckInstance.getInstance() == null) {
            PictureSelfCheckInstance.getInstance(getActivity());

        }
        // The self-check is initialised again only if it is not already running. The handler is
        // set first so that its results are delivered.
        if (PictureSelfCheckInstance.getInstance() != null && !PictureSelfCheckInstance.getInstance().IsInit()) {
            PictureSelfCheckInstance.getInstance().setHandler(mPictureSelfCheckHandler);

            PictureSelfCheckInstance.getInstance().Init();
        }
    }


    // 환경 맞으면 사람이 찍은 사진 저장
    private void saveSelfPhoto() {
        // Takes the frame cached by the environment check and scales it with BmpUtil using 320. It
        // stores the bytes in CollectInfoInstance and then recycles the bitmap returned by
        // getScaleBitmap. A missing frame only shows a toast, and nothing is stored.
        if (mCameraView != null) {
            Bitmap resBmp = PictureSelfCheckInstance.getInstance().getBmpCache();
            if (resBmp == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.picture_none), Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                resBmp = BmpUtil.getScaleBitmap(resBmp, 320, false);
                if (CollectInfoInstance.getInstance() != null) {
                    CollectInfoInstance.getInstance().setSelBuffer(BmpUtil.Bitmap2Bytes(resBmp));
                }

                if (!resBmp.isRecycled()) {
                    resBmp.recycle();
                }
            }
        }
    }


    // 동작검출 재개
    private void reStartBodyCheck() {

        // The self-check is released before its preview callback is replaced, so the two stages
        // never consume frames together.
        if (PictureSelfCheckInstance.getInstance() != null) {
            PictureSelfCheckInstance.getInstance().Release();
        }

        if (mPreviewCallback == null) {
            mPreviewCallback = new PictureBodyImpl(getActivity());
        }

        mCameraView.setPreviewCallback(mPreviewCallback);
        if (mCameraView != null) {
            mCameraView.startPreview();
        }

        if (BodyCheckFlowInstance.getInstance() == null) {
            BodyCheckFlowInstance.getInstance(getActivity());
        }
        if (BodyCheckFlowInstance.getInstance() != null) {
            // The handler is set on every call, even when the flow is already initialised, so
            // body-check messages always reach mHandler.
            BodyCheckFlowInstance.getInstance().setHandler(mHandler);
            if (!BodyCheckFlowInstance.getInstance().IsInit()) {
                BodyCheckFlowInstance.getInstance().Init();
            }
        }
        // The hook animation plays first, and its finish listener then shows the countdown.
        startSuccessWithCountDown();
    }

    private void startSuccessWithCountDown() {
        iv_success.setVisibility(View.VISIBLE);
        showWhich(Which.Success);
        // The countdown appears only if the hook is still visible when the animation ends. If
        // showWhich(Wait) ran in the meantime, for example from reStartEnvir, the countdown stays
        // hidden.
        iv_success.setOnFinish(new DrawHookView.OnFinishListener() {
            @Override
            public void onFinish() {
                if (iv_success.getVisibility() == View.VISIBLE) {
                    showWhich(Which.CountDown);
                    reSetTime();
                }
            }
        });
        iv_success.startAnim();
    }

    // 解析并设置动作提示,返回是否解析生效
    private boolean parseTargetOperationAction(int operationActionIndex) {
        if (operationActionIndex < 0 || mTxthintMsg == null) {
            return false;
        }

        switch (operationActionIndex) {
            case 0:
                break;
            case 1:
                mTxthintMsg.setText(R.string.operation_action_lefthead);
                break;
            case 2:
                mTxthintMsg.setText(R.string.operation_action_righthead);
                break;
            case 3:
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_headup");
                }

                mTxthintMsg.setText(R.string.oliveapp_step_hint_headup);
                break;
            case 4:
                mTxthintMsg.setText(R.string.operation_action_downhead);
                break;
            case 5:
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_mouthopen");
                }
                mTxthintMsg.setText(R.string.oliveapp_step_hint_mouthopen);
                break;
            case 6:
                if (mAudioModule != null) {
                    mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_eyeclose");
                }
                mTxthintMsg.setText(R.string.oliveapp_step_hint_eyeclose);
                break;
            case 7:
                // BodyCheckFlowInstance is not null-checked here, so it must already exist. It
                // does while body-check messages are arriving.
                BodyCheckFlowInstance.getInstance().PlaySoundChanged(8, 0);
                mTxthintMsg.setText(R.string.operation_action_shakehead);
                break;

            default:
                break;
        }
        return true;
    }

    // 解析并设置随机动作数量计数,返回设置是否生效
    private boolean parseTotalCount(int count) {
        if (count < 0) {
            return false;
        }
        if (count == 3) {
            mTxthintMsg.setText(R.string.hint_msg_timeout);
        }

        return true;
    }


    // 解析并结束活体检测UI,返回是否解析生效
    private boolean parseFinishBodyCheck(int result) {
        if (result < 0) {
            return false;
        }
        if (BodyCheckFlowInstance.getInstance() != null) {
            BodyCheckFlowInstance.getInstance().Release();
        }
        mTipAnim = null;

        CollectInfoInstance mCollectInstance = CollectInfoInstance.getInstance();
        if (mCollectInstance != null) {
            if (result == 0) {
                mCollectInstance.setBodySuccess(true);
            } else {
                mCollectInstance.setBodySuccess(false);
            }
        }

        // listener is not null-checked, because onAttach has already assigned it or thrown.
        listener.success();

        return true;
    }


    private void startCountDownTimer() {
    }

    private void stopCountDownTimer() {
    }


    /**
     * The three mutually exclusive overlay states over the camera preview.
     */
    enum Which {
        CountDown, Wait, Success
    }


    /**
     * Each state makes exactly one of the progress bar, the hook view and the wait view VISIBLE.
     * The other two become INVISIBLE, so they keep their layout space and nothing shifts.
     */
    void showWhich(Which which) {
        Log.d(JunYuAuthFragment.class.getSimpleName(), "which.toString()=" + which.toString());
        switch (which) {
            case CountDown:
                mOliveappCountDownProgressbar.setVisibility(View.VISIBLE);
                iv_success.setVisibility(View.INVISIBLE);
                tv_wait.setVisibility(View.INVISIBLE);
                break;
            case Wait:
                tv_wait.setVisibility(View.VISIBLE);
                mOliveappCountDownProgressbar.setVisibility(View.INVISIBLE);
                iv_success.setVisibility(View.INVISIBLE);
                break;
            case Success:
                iv_success.setVisibility(View.VISIBLE);
                tv_wait.setVisibility(View.INVISIBLE);
                mOliveappCountDownProgressbar.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
