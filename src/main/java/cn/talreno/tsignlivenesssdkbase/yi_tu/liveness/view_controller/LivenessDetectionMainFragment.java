/*
 * Runs a face liveness check inside a fragment that shows camera frames and on-screen prompts.
 * onActivityCreated first finds the views, then opens the front camera through PhotoModule with a
 * background HandlerThread, then builds a VerificationController whose ViewUpdateEventHandlerIf
 * callbacks come back to this class. Those callbacks (prestart, action change, per-frame, success
 * and fail) drive three mutually exclusive indicators through showWhich: a wait circle, a
 * hook-drawing animation, and a countdown bar. The host activity must implement
 * IYiTuLivenessListener and is told to start once prestart succeeds. mIsLivenessFinished is shared
 * between the result callbacks, the delayed action audio and the restart task.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.view_controller;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.util.customer_view.DrawHookView;
import cn.talreno.tsignlivenesssdkbase.util.customer_view.TextCircleView;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.IYiTuLivenessListener;

import com.oliveapp.camerasdk.PhotoModule;
import com.oliveapp.camerasdk.utils.CameraUtil;
import com.oliveapp.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.oliveapp.face.livenessdetectionviewsdk.uicomponents.CircularCountDownProgressBar;
import com.oliveapp.face.livenessdetectionviewsdk.utils.AudioModule;
import com.oliveapp.face.livenessdetectionviewsdk.verification_controller.VerificationController;
import com.oliveapp.face.livenessdetectorsdk.datatype.AccessInfo;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.FacialActionType;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;
import com.oliveapp.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.Assert;

/**
 * Receives the controller's events as ViewUpdateEventHandlerIf; initControllers hands the
 * controller a Handler on the main looper, and the callbacks below touch views directly.
 */
public abstract class LivenessDetectionMainFragment extends Fragment implements ViewUpdateEventHandlerIf {

    public static final String TAG = LivenessDetectionMainFragment.class.getSimpleName();

    public static final int REQUEST_CODE = 10001;

    /**
     * Delay in milliseconds between starting the hook animation and playing the audio for the new
     * action in onActionChanged.
     */
    private static final int ANIMATION_INTERVAL_MILLISECOND = 1000;
    /**
     * Together with MAX_PREVIEW_WIDTH, written into the host activity's intent extras in
     * initCamera next to the chosen camera id, before PhotoModule is initialised with that
     * activity.
     */
    private static final float TARGET_PREVIEW_RATIO = 1.0f;
    private static final int MAX_PREVIEW_WIDTH = 961;
    /**
     * Static, so it counts instances across all fragments of this class: it goes up in onCreate
     * through increaseClassObjectCount and down in finalize.
     */
    private static final AtomicInteger classObjectCount = new AtomicInteger(0);
    /**
     * Live detection session step. Display step prompt information, current step count down, live detection frame rate.
     */

    private DrawHookView iv_success;
    /**
     * iv_success, tv_wait and the countdown bar are the three views that showWhich toggles so that
     * one of them is visible at a time.
     */
    private TextCircleView tv_wait;
    private RelativeLayout mOliveappStepHintLayout;


    private TextView mOliveappStepHintText;

    // CountDownProgressBar showed counting down.
    private CircularCountDownProgressBar mOliveappCountDownProgressbar;
    private ImageView mOliveappResultIcon;
    private RelativeLayout mOliveappResultLayout;
    private TextView mOliveappResultText;

    // TextView showed frame rate.
    private TextView mFrameRateText;

    // Audio module used to play live detection step prompt sound.
    private AudioModule mAudioModule;
    /**
     * Liveness detection session step.
     */
    private VerificationController mVerificationController;
    private ImageProcessParameter mImageProcessParameter;
    private LivenessDetectorConfig mLivenessDetectorConfig;
    /**
     * Camera api capsuled module.
     */
    private PhotoModule mPhotoModule;
    private HandlerThread mCameraHandlerThread;
    private Handler mCameraHandler;
    /**
     * The view that renders the camera preview.
     */
    private View cameraPreviewView;
    /**
     * Whether the liveness detection process has been completed.
     */
    boolean mIsLivenessFinished = false;
    /**
     * mLastTimestamp and mFrameRate form the counting window that onFrameDetected uses to show the
     * frame rate.
     */
    private long mLastTimestamp = System.currentTimeMillis();
    private int mFrameRate = 0;
    /**  Business layer packagename . */
    private String mPackageName;
    /**
     * Assigned in onAttach from the host activity; onPrestartSuccess calls its start().
     */
    public IYiTuLivenessListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Counted before super.onCreate, so the instance-count assertion fails before any of this
        // fragment's setup runs.
        increaseClassObjectCount();
        Log.i(TAG, "[BEGIN] LivenessDetectionMainFragment::onCreate()");
        super.onCreate(savedInstanceState);
        // Kept so onActionChanged can look up hint strings by resource name in the business
        // package.
        mPackageName = getActivity().getPackageName();
        Log.i(TAG, "[END] LivenessDetectionMainFragment::onCreate()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Any activity that does not implement the interface fails here with a
            // ClassCastException naming the interface it lacks.
            listener = (IYiTuLivenessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + IYiTuLivenessListener.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainFragment::onResume()");
        super.onResume();
        // When initCamera has not run, the result is reported as failure type 5; onLivenessFail
        // plays sound only for 3 and 4, so this just marks the session finished.
        if (mPhotoModule != null) {
            mPhotoModule.onResume();
        } else {
            onLivenessFail(5, null);
        }
        try {
            // Routes preview frames to the current controller on the camera handler thread; a null
            // module or handler ends up in the catch and is only logged.
            mPhotoModule.setPreviewDataCallback(mVerificationController, mCameraHandler);
        } catch (NullPointerException e) {
            Log.d(TAG, "PhotoModule set callback failed", e);
        }
        if (mAudioModule != null) {
            // The get-ready prompt plays on every resume, not only the first one.
            mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_getready");
        }
        Log.i(TAG, "[END] LivenessDetectionMainFragment::onResume()");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainFragment::onPause()");
        super.onPause();
        if (mPhotoModule != null) {
            mPhotoModule.onPause();
        }
        Log.i(TAG, "[END] LivenessDetectionMainFragment::onPause()");
    }

    @Override
    public void onStop() {
        Log.i(TAG, "[BEGIN] LivenessDetectionMainFragment::onStop()");
        super.onStop();
        // onStart recreates the audio module when this set it to null, so audio is available again
        // after the fragment returns from the stopped state.
        if (mAudioModule != null) {
            mAudioModule.release();
            mAudioModule = null;
        }
        Log.i(TAG, "[END] LivenessDetectionMainFragment::onStop()");
    }


    @Override
    public void onDestroy() {
        // Teardown order: stop the camera, then quit and join its handler thread so no queued
        // preview work is still running when the controller is uninitialised below.
        if (mPhotoModule != null) {
            mPhotoModule.onStop();
        }
        mPhotoModule = null;
        if (mAudioModule != null) {
            mAudioModule.release();
            mAudioModule = null;
        }

        if (mCameraHandlerThread != null) {
            try {
                mCameraHandlerThread.quit();
                mCameraHandlerThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "Fail to join CameraHandlerThread", e);
            }
        }
        mCameraHandlerThread = null;
        if (mVerificationController != null) {
            mVerificationController.uninit();
        }
        mVerificationController = null;
        if (mOliveappCountDownProgressbar != null) {
            mOliveappCountDownProgressbar.destory();
        }
        mOliveappCountDownProgressbar = null;
        // Clears a static field in the camera library so it keeps no reference to this fragment's
        // context after it is destroyed.
        CameraUtil.sContext = null;

        super.onDestroy();
    }

    private void initCamera() {
        LogUtil.i(TAG, "[BEGIN] initCamera");
        int number = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop does not break, so with several front cameras the last matching id is the one
        // stored.
        int cameraInfoFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only front-facing ids write the extras; with no front camera, none of the three extras
        // are set.
        for (int id = 0; id < number; id++) {
            Camera.getCameraInfo(id, info);
            LogUtil.i(TAG, "camera id: " + id + ", facing: " + info.facing
                    + ", expect facing: " + cameraInfoFacing);
            if (info.facing == cameraInfoFacing) {
                getActivity().getIntent().putExtra(
                        "android.intent.extras.CAMERA_FACING", id);
                getActivity().getIntent().putExtra("max-preview-width",
                        MAX_PREVIEW_WIDTH);
                getActivity().getIntent().putExtra("target-preview-ratio", TARGET_PREVIEW_RATIO);
            }
        }


        // Must come after the extras are written and after initViews has found cameraPreviewView,
        // which is passed to init.
        mPhotoModule = new PhotoModule();
        mPhotoModule.init(getActivity(), cameraPreviewView);
        mPhotoModule.setPlaneMode(false, false);
        mPhotoModule.onStart();

        // Preview callbacks are delivered on this thread's looper through mCameraHandler, which
        // onResume and reStartLivenessDetection both pass to PhotoModule.
        mCameraHandlerThread = new HandlerThread("CameraHandlerThread");
        mCameraHandlerThread.start();
        mCameraHandler = new Handler(mCameraHandlerThread.getLooper());
        LogUtil.i(TAG, "[END] initCamera");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.oliveapp_activity_liveness_detection_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initCamera needs cameraPreviewView from initViews, and onResume later
        // needs both mPhotoModule and mVerificationController to exist.
        initViews();
        initCamera();
        initControllers();

    }

    private void initViews() {

        // Set full screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        iv_success = (DrawHookView) getView().findViewById(R.id.iv_success);
        tv_wait = (TextCircleView) getView().findViewById(R.id.tv_wait);
        mOliveappStepHintLayout = (RelativeLayout) getView().findViewById(R.id.oliveapp_step_hint_layout);
        mOliveappStepHintText = (TextView) getView().findViewById(R.id.oliveapp_step_hint_text);
        mOliveappCountDownProgressbar = (CircularCountDownProgressBar)
                getView().findViewById(R.id.oliveapp_step_countdown_progressbar);
        // Needs iv_success, tv_wait and the countdown bar looked up first, because showWhich sets
        // the visibility of all three.
        showWhich(Which.Wait);
        // Initialize member variables.
        mAudioModule = new AudioModule();
        mFrameRateText = (TextView) getView().findViewById(R.id.oliveapp_frame_rate_text);
        cameraPreviewView = getView().findViewById(R.id.cameraPreviewView);

    }

    /**
     * Throws when validate rejects the configuration; initControllers catches that and still
     * builds the controller with whatever fields were set by then.
     */
    private void setDetectionParameter() throws Exception {
        // Set detect image process parameter.
        mImageProcessParameter = new ImageProcessParameter(
                false,
                1.0f,
                0.0f,
                90);

        // Set liveness detection session parameter.

        mLivenessDetectorConfig = new LivenessDetectorConfig();
        mLivenessDetectorConfig.usePredefinedConfig(0);

        // Candidate actions: head up, mouth open, eye close.
        mLivenessDetectorConfig.candidateActionList = Arrays.asList(53, 1, 3);
        // Check the legitimacy of live parameters.
        if (mLivenessDetectorConfig != null) {
            mLivenessDetectorConfig.validate();
        }
    }

    private void initControllers() {
        try {
            setDetectionParameter();
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to set parameter...", e);
        }

        // The fragment is passed as the event handler, and the main-looper Handler is given to the
        // controller.
        mVerificationController =
                new VerificationController(AccessInfo.getInstance(), this,
                        mImageProcessParameter, mLivenessDetectorConfig, getActivity(),
                        new Handler(Looper.getMainLooper()));


    }

    /**
     * Moves to the next verification step if the verification is still at step 0.
     */
    public void startVerification() {
        // A null controller or any controller error is logged, not thrown; once the step is past
        // 0, later calls do nothing.
        try {
            if (mVerificationController.getCurrentStep() == 0) {
                mVerificationController.nextVerificationStep();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法开始活体检测...", e);
        }
    }

    @Override
    public void onInitializeSucc() {
    }


    @Override
    public void onInitializeFail(Throwable tr) {

    }

    @Override
    public void onActionChanged(int oldAction, int fOldActionResult, final int newAction, int
            fCurrentActionIndex) {
        LogUtil.i(TAG, "[BEGIN] onActionChanged, current action index: "
                + fCurrentActionIndex + " , " + oldAction + " -> "
                + newAction + ", result: " + fOldActionResult);

        // Show step prompt text information.
        String stepHintText;
        // Maps the action code to a string resource name, resolved at run time in mPackageName;
        // for example, newAction 53 gives "oliveapp_step_hint_headup", and any code without a
        // case, like 0, gets the normal hint.
        switch (newAction) {
            case 51:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_headleft", "string", mPackageName));
                break;
            case 52:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_headright", "string", mPackageName));
                break;
            case 60:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_headshake", "string", mPackageName));
                break;
            case 3:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_eyeclose", "string", mPackageName));
                break;
            case 53:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_headup", "string", mPackageName));
                break;
            case 1:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_mouthopen", "string", mPackageName));
                break;
            case 0:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_normal", "string", mPackageName));
                break;
            default:
                stepHintText = getString(getResources().getIdentifier("oliveapp_step_hint_normal", "string", mPackageName));
        }

        // Sequence: show the hook animation; when it finishes, set the hint text and switch to the
        // countdown at a full 10000 of 10000.
        iv_success.setVisibility(View.VISIBLE);
        showWhich(Which.Success);
        // Copied to a final local so the anonymous listener can capture it.
        final String finalStepHintText = stepHintText;
        iv_success.setOnFinish(new DrawHookView.OnFinishListener() {
            @Override
            public void onFinish() {
                mOliveappStepHintText.setText(finalStepHintText);

                showWhich(Which.CountDown);
                mOliveappCountDownProgressbar.setRemainTimeSecond(10000, 10000);
            }
        });
        iv_success.startAnim();

        // Bound to the looper of the calling thread; the runnable plays the action's audio one
        // interval later, unless a success or failure has set mIsLivenessFinished in the meantime.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mIsLivenessFinished) {
                        Log.d(TAG, "FacialActionType.getStringResourceName(fNewActionType)=" + FacialActionType.getStringResourceName(newAction));
                        Log.d(TAG, "FacialActionType.getStringResourceName(fNewActionType)=" + FacialActionType.getStringResourceName(newAction));
                        // The audio name comes from FacialActionType for newAction, not from the
                        // hint chosen in the switch above.
                        mAudioModule.playAudio(getActivity(), FacialActionType
                                .getStringResourceName(newAction));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "TODO", e);
                }
            }
        };
        handler.postDelayed(runnable, ANIMATION_INTERVAL_MILLISECOND);
        LogUtil.i(TAG, "[END] onActionChanged");
    }

    @Override
    public void onFrameDetected(int fCurrentAction, int fCurrentActionResult, int fNumOfFrameLeftForCurrentAction, int remainingTimeoutMilliSecond) {
        LogUtil.i(TAG, "[BEGIN] onFrameDetected");
        LogUtil.i(TAG, "[BEGIN] onFrameDetected " + remainingTimeoutMilliSecond);
        // The remaining time is shown against a fixed total of 10000, the same total used when the
        // countdown is reset.
        mOliveappCountDownProgressbar.setRemainTimeSecond(remainingTimeoutMilliSecond, 10000);
        // Frames are counted until more than 1000 ms have passed since the last display; for
        // example, 14 frames over 1020 ms show "FrameRate: 14 FPS" and the count restarts at 0.
        mFrameRate++;
        long cur = System.currentTimeMillis();
        // Show detect frame rate.
        if (cur - mLastTimestamp > 1000) {
            mLastTimestamp = cur;
            mFrameRateText.setText("FrameRate: " + mFrameRate + " FPS");
            mFrameRate = 0;
        }

        LogUtil.i(TAG, "[END] onFrameDetected");
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
        try {
            // Success only sets the flag; any action audio still waiting in onActionChanged is
            // then skipped.
            mIsLivenessFinished = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "TODO", e);
        }
    }

    @Override
    public void onLivenessFail(int fErrorType, LivenessDetectionFrames livenessDetectionFrames) {
        try {
            // Set before the audio choice so every failure type, including 5 from onResume,
            // suppresses pending action audio.
            mIsLivenessFinished = true;
            if (3 == fErrorType) {
                //活体检测验证失败
                mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_verificationfail");
            } else if (4 == fErrorType) {
                //没有在规定时间内完成活体检测
                mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_timeout");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "TODO", e);
        }
    }

    @Override
    public void onPrestartFrameDetected(PrestartDetectionFrame frame, int remainingTimeMillisecond) {
        LogUtil.i(TAG, "[BEGIN] onPrestartFrameDetected");
        LogUtil.i(TAG, "[END] onPrestartFrameDetected");
    }

    @Override
    public void onPrestartSuccess(LivenessDetectionFrames livenessDetectionFrames) {
        LogUtil.i(TAG, "[BEGIN] onPrestartSuccess");

        // Resets the countdown to full before telling the host to start and showing the bar.
        mOliveappCountDownProgressbar.setRemainTimeSecond(10000, 10000);

        if (listener != null) {
            listener.start();
        }
        showWhich(Which.CountDown);

        LogUtil.i(TAG, "[END] onPrestartSuccess");
    }

    @Override
    public void onPrestartFail(int fErrorType) {
        // Prestart failure is only logged; the flag and the views are left as they were.
        LogUtil.wtf(TAG, "[END] onPrestartFail");
    }

    /**
     * The increment is atomic, so concurrent creations cannot lose a count before the check.
     */
    private void increaseClassObjectCount() {
        classObjectCount.incrementAndGet();
        Log.i(TAG, "LivenessDetectionMainFragment classObjectCount onCreate: "
                + classObjectCount);
        // From the tenth uncollected instance a collection is requested and its finalizers are
        // awaited, a few times at most, so the assertion throws only when ten are still held.
        for (int i = 0; i < 3 && classObjectCount.get() >= 10; i++) {
            System.gc();
            System.runFinalization();
        }
        // Throws AssertionFailedError from onCreate when ten or more instances are still counted
        // after the collection attempts.
        Assert.assertTrue(classObjectCount.get() < 10);
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            LogUtil.e(TAG, "无法完成finalize...", e);
        }
        classObjectCount.decrementAndGet();
        Log.i(TAG, "LivenessDetectionMainFragment classObjectCount finalize: "
                + classObjectCount);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreates the module that onStop released, so audio calls after a restart find a live
        // instance.
        if (mAudioModule == null) {
            mAudioModule = new AudioModule();
        }
    }

    /**
     * 重新开始活体检测
     */
    protected void reStartLivenessDetection() {
        // The old controller is uninitialised before a new one is built, and the camera callback
        // is then pointed at the new controller; otherwise frames would keep going to the
        // discarded one.
        if (mVerificationController != null) {
            mVerificationController.uninit();
        }
        mVerificationController = null;

        initControllers();
        try {
            mPhotoModule.setPreviewDataCallback(mVerificationController, mCameraHandler);
        } catch (NullPointerException e) {
            Log.d(TAG, "PhotoModule set callback failed", e);
        }

        // Returns the UI to the wait state with the focus hint while MyTask waits before the
        // session is armed again.
        showWhich(Which.Wait);
        mOliveappStepHintText.setText(getResources().getString(R.string.oliveapp_step_hint_focus));
        MyTask reStartTask = new MyTask();
        reStartTask.execute();
    }


    /**
     * Inner, non-static class, so it reads and writes the fragment's fields directly in
     * onPostExecute.
     */
    class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The two-second pause runs off the UI thread, so views stay responsive during it.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mAudioModule != null) {
                mAudioModule.playAudio(getActivity(), "oliveapp_step_hint_getready");
            }
            // Cleared on the UI thread after the pause, so action audio stays suppressed for those
            // two seconds after a restart.
            mIsLivenessFinished = false;
        }

    }

    /**
     * Each case sets one view visible and the other two invisible; a null argument throws
     * NullPointerException at the switch.
     */
    void showWhich(Which s) {
        switch (s) {
            case Success:
                iv_success.setVisibility(View.VISIBLE);
                tv_wait.setVisibility(View.INVISIBLE);
                mOliveappCountDownProgressbar.setVisibility(View.INVISIBLE);
                break;
            case Wait:
                tv_wait.setVisibility(View.VISIBLE);
                mOliveappCountDownProgressbar.setVisibility(View.INVISIBLE);
                iv_success.setVisibility(View.INVISIBLE);
                break;
            case CountDown:
                mOliveappCountDownProgressbar.setVisibility(View.VISIBLE);
                iv_success.setVisibility(View.INVISIBLE);
                tv_wait.setVisibility(View.INVISIBLE);
                break;

            default:
                break;

        }
    }

    /**
     * Names the three indicator states that showWhich can display.
     */
    enum Which {CountDown, Wait, Success}


}
