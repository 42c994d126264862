/*
 * Stand-in for the YiTu liveness SDK's VerificationController (the SDK and its detector are not
 * served). It reads NV21 preview frames and calls the ViewUpdateEventHandlerIf callbacks on the UI
 * handler: onInitializeSucc (onInitializeFail without the camera permission or with an invalid
 * config), then after nextVerificationStep onPrestartFrameDetected until a frame shows a face (a lit
 * frame with contrast: its luminance mean within 40..220 and deviation at least 16), onPrestartSuccess,
 * and per action of the config onActionChanged and onFrameDetected. An action is done when a frame
 * differs from the action's first frame by a mean luminance step of at least 12 (the face moved);
 * a still picture never gets there. After the last action onLivenessSuccess; a frame without a face
 * during the actions fails with 3, an action not done in time with 4. The package
 * (verificationPackageFull) is UTF-8 JSON: {"rotation", "actions": [...], "frames": [{"width",
 * "height", "nv21": Base64}]}, the face frame first and then the frame that ended each action.
 */
package com.oliveapp.face.livenessdetectionviewsdk.verification_controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;

import com.oliveapp.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.oliveapp.face.livenessdetectorsdk.datatype.AccessInfo;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.FacialActionType;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class VerificationController implements Camera.PreviewCallback {
    public static final int STEP_READY = 0;
    public static final int STEP_PRESTART = 1;
    public static final int STEP_ACTION = 2;
    public static final int STEP_FINISHED = 3;
    public static final int FAIL_VERIFICATION = 3;
    public static final int FAIL_TIMEOUT = 4;

    private static final int MOTION_THRESHOLD = 12;

    private final ViewUpdateEventHandlerIf mView;
    private final ImageProcessParameter mImageProcessParameter;
    private final LivenessDetectorConfig mConfig;
    private final Handler mUiHandler;
    private volatile boolean mReleased;
    private volatile int mStep = STEP_READY;
    private int mActionIndex;
    private byte[] mActionStartFrame;
    private long mDeadline;
    private final JSONArray mFrames = new JSONArray();

    public VerificationController(AccessInfo accessInfo, ViewUpdateEventHandlerIf view,
                                  ImageProcessParameter imageProcessParameter, LivenessDetectorConfig config,
                                  Context context, Handler uiHandler) {
        mView = view;
        mImageProcessParameter = imageProcessParameter;
        mConfig = config;
        mUiHandler = uiHandler;
        Throwable error = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            error = new SecurityException("没有相机权限");
        } else if (config == null || imageProcessParameter == null) {
            error = new IllegalArgumentException("缺少检测参数");
        } else {
            try {
                config.validate();
            } catch (RuntimeException e) {
                error = e;
            }
        }
        final Throwable fError = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (fError == null)
                    mView.onInitializeSucc();
                else
                    mView.onInitializeFail(fError);
            }
        });
    }

    public int getCurrentStep() {
        return mStep;
    }

    /** From the start: waits for a face. */
    public synchronized void nextVerificationStep() {
        if (mStep == STEP_READY) {
            mStep = STEP_PRESTART;
            mDeadline = SystemClock.uptimeMillis() + mConfig.timeoutMilliSecond;
        }
    }

    public synchronized void uninit() {
        mReleased = true;
        mStep = STEP_FINISHED;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        if (mReleased || (mStep != STEP_PRESTART && mStep != STEP_ACTION) || data == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        if (data.length < width * height)
            return;
        final byte[] frame = data.clone();
        long now = SystemClock.uptimeMillis();
        final int remaining = (int) Math.max(0, mDeadline - now);
        final boolean face = hasFace(frame, width * height);
        if (mStep == STEP_PRESTART) {
            post(new Runnable() {
                @Override
                public void run() {
                    mView.onPrestartFrameDetected(new PrestartDetectionFrame(), remaining);
                }
            });
            if (!face)
                return;
            keep(frame, width, height);
            final LivenessDetectionFrames frames = frames();
            mStep = STEP_ACTION;
            startAction(0, frame, now);
            post(new Runnable() {
                @Override
                public void run() {
                    mView.onPrestartSuccess(frames);
                    mView.onActionChanged(FacialActionType.NORMAL, 0, action(0), 0);
                }
            });
            return;
        }
        if (!face || remaining == 0) {
            finish(face ? FAIL_TIMEOUT : FAIL_VERIFICATION);
            return;
        }
        final int action = action(mActionIndex);
        final boolean done = meanStep(mActionStartFrame, frame, width * height) >= MOTION_THRESHOLD;
        post(new Runnable() {
            @Override
            public void run() {
                mView.onFrameDetected(action, done ? 1 : 0, done ? 0 : 1, remaining);
            }
        });
        if (!done)
            return;
        keep(frame, width, height);
        if (mActionIndex + 1 == mConfig.totalActionNum) {
            finish(0);
            return;
        }
        final int index = mActionIndex + 1;
        startAction(index, frame, now);
        post(new Runnable() {
            @Override
            public void run() {
                mView.onActionChanged(action, 1, action(index), index);
            }
        });
    }

    private int action(int index) {
        return mConfig.candidateActionList.get(index);
    }

    private void startAction(int index, byte[] frame, long now) {
        mActionIndex = index;
        mActionStartFrame = frame;
        mDeadline = now + mConfig.timeoutMilliSecond;
    }

    /** 0: passed; else the failure code. */
    private void finish(final int failure) {
        mStep = STEP_FINISHED;
        final LivenessDetectionFrames frames = frames();
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == 0)
                    mView.onLivenessSuccess(frames);
                else
                    mView.onLivenessFail(failure, frames);
            }
        });
    }

    private void keep(byte[] frame, int width, int height) {
        try {
            mFrames.put(new JSONObject().put("width", width).put("height", height)
                    .put("nv21", Base64.encodeToString(frame, Base64.NO_WRAP)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private LivenessDetectionFrames frames() {
        try {
            JSONObject pkg = new JSONObject()
                    .put("rotation", mImageProcessParameter.preRotationDegree)
                    .put("actions", new JSONArray(mConfig.candidateActionList.subList(0, mConfig.totalActionNum)))
                    .put("frames", new JSONArray(mFrames.toString()));
            return new LivenessDetectionFrames(pkg.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasFace(byte[] frame, int pixels) {
        long sum = 0;
        long squares = 0;
        for (int i = 0; i < pixels; i++) {
            int y = frame[i] & 0xff;
            sum += y;
            squares += y * y;
        }
        double mean = (double) sum / pixels;
        double deviation = Math.sqrt(Math.max(0, (double) squares / pixels - mean * mean));
        return mean >= 40 && mean <= 220 && deviation >= 16;
    }

    private static double meanStep(byte[] a, byte[] b, int pixels) {
        long sum = 0;
        for (int i = 0; i < pixels; i++)
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        return (double) sum / pixels;
    }

    private void post(final Runnable r) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased)
                    r.run();
            }
        });
    }
}
