/*
 * Stand-in for JunYu's native body-check library (InvokeSoLib), which can't be had: called members
 * only. It reads NV21 preview frames: the face is the bright part (luma >= 128) of the frame on a
 * darker background, and where it sits tells how the head is held. A good frame holds the whole
 * face (not touching the frame's edge), at least a quarter of the frame high, its centre within a
 * tenth of the frame's centre. In the body check the library asks for two random actions (1 head
 * left: the face moves to smaller x; 2 right: larger x; 3 up: smaller y; 4 down: larger y; 7 shake:
 * left and right), each done when the face's centre moves 15% of the frame that way, and reports
 * hints, actions, ticks and the finish code. It keeps the three most frontal frames it took and
 * builds the data package from them.
 */
package com.junyufr.szt.util;

import android.util.Base64;

import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so.NV21PhotoBufParam;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so.OFDataParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InvokeSoLib {
    /** Receives what the body check reports: what is 0 hint, 1 action, 3 action state, 5 actions done, 6 tick, 8 progress, 9 finish. */
    public interface Listener {
        void onReport(int what, int value);
    }

    public static final int HINT_NONE = 0;
    /** The face reaches the frame's edge. */
    public static final int HINT_OUT_OF_VIEW = 2;
    /** The face is not in the middle: look at the camera. */
    public static final int HINT_NOT_FRONT = 3;
    /** The face is too small: come closer. */
    public static final int HINT_TOO_FAR = 4;
    /** No face. */
    public static final int HINT_NO_FACE = 6;
    /** An action was not done in time. */
    public static final int HINT_TIMEOUT = 7;

    private static final int FACE_LUMA = 128;
    private static final float MOVE = 0.15f;
    private static final int TIMEOUT_MS = 10000;
    private static final int ACTION_COUNT = 2;
    private static final int MAX_PHOTOS = 3;
    private static final int IDLE = 0, WAIT_FRONT = 1, ACTION = 2, DONE = 3;

    private static final InvokeSoLib instance = new InvokeSoLib();

    private Listener mListener;
    private int mState = IDLE;
    private int[] mActions = new int[0];
    private int mIndex;
    private long mStart;
    private int mTicks, mProgress, mLastHint;
    private boolean mLeftSeen, mRightSeen;
    private int mFinish = -1;
    private int mFrames;
    private final List<byte[]> mPhotos = new ArrayList<>();
    private final List<Float> mPhotoOffsets = new ArrayList<>();
    private int mWidth, mHeight;
    private final byte[][] mJpg = new byte[MAX_PHOTOS][];
    private byte[] mSelfJpg;

    public static InvokeSoLib getInstance() {
        return instance;
    }

    /** Drops everything a check took. */
    public synchronized void Init() {
        mListener = null;
        mState = IDLE;
        mActions = new int[0];
        mIndex = 0;
        mFinish = -1;
        mFrames = 0;
        mPhotos.clear();
        mPhotoOffsets.clear();
        Arrays.fill(mJpg, null);
        mSelfJpg = null;
    }

    /** HINT_NONE for a good frame, else the hint that tells what is wrong with it. */
    public int checkFace(byte[] nv21, int width, int height) {
        return face(nv21, width, height).hint;
    }

    /** Starts the body check: the actions are chosen; frames from addFrame drive it. */
    public synchronized void startBodyCheck(Listener listener) {
        mListener = listener;
        List<Integer> pool = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 7));
        Collections.shuffle(pool);
        mActions = new int[ACTION_COUNT];
        for (int i = 0; i < ACTION_COUNT; i++) {
            mActions[i] = pool.get(i);
        }
        mIndex = 0;
        mFinish = -1;
        mState = WAIT_FRONT;
        mStart = -1;
        mLastHint = -1;
    }

    /** Stops reporting; what was taken stays. */
    public synchronized void stopBodyCheck() {
        mListener = null;
        if (mState != DONE) {
            mState = IDLE;
        }
    }

    public synchronized void addFrame(byte[] nv21, int width, int height, long timeMs) {
        if (mListener == null || (mState != WAIT_FRONT && mState != ACTION)) {
            return;
        }
        mFrames++;
        if (mStart < 0) {
            mStart = timeMs;
        }
        Face f = face(nv21, width, height);
        if (f.hint == HINT_NONE) {
            keepPhoto(nv21, width, height, f.offset);
        }
        if (f.hint == HINT_NO_FACE || f.hint == HINT_OUT_OF_VIEW) {
            stop(f.hint);
            return;
        }
        long elapsed = timeMs - mStart;
        if (mState == ACTION) {
            while (mTicks < TIMEOUT_MS / 1000 && (mTicks + 1) * 1000L <= elapsed) {
                mTicks++;
                report(6, TIMEOUT_MS - mTicks * 1000);
            }
        }
        if (elapsed >= TIMEOUT_MS) {
            if (mState == ACTION) {
                report(3, 1);
            }
            stop(HINT_TIMEOUT);
            return;
        }
        if (f.hint == HINT_TOO_FAR || (mState == WAIT_FRONT && f.hint == HINT_NOT_FRONT)) {
            if (f.hint != mLastHint) {
                report(0, f.hint);
            }
            mLastHint = f.hint;
            return;
        }
        mLastHint = f.hint;
        if (mState == WAIT_FRONT) {
            mState = ACTION;
            mStart = timeMs;
            mTicks = 0;
            mProgress = 0;
            mLeftSeen = mRightSeen = false;
            report(1, mActions[mIndex]);
            return;
        }
        float dx = f.dx / MOVE, dy = f.dy / MOVE;
        int action = mActions[mIndex];
        // how far the face went the asked way, in steps of the 15% an action needs
        float toward = action == 1 ? -dx : action == 2 ? dx : action == 3 ? -dy : action == 4 ? dy : Math.abs(dx);
        int progress = Math.max(0, Math.min(100, (int) (toward * 100)));
        if (progress != mProgress) {
            mProgress = progress;
            report(8, progress);
        }
        boolean left = dx <= -1 && Math.abs(dx) >= Math.abs(dy), right = dx >= 1 && Math.abs(dx) >= Math.abs(dy);
        boolean up = dy <= -1 && Math.abs(dy) > Math.abs(dx), down = dy >= 1 && Math.abs(dy) > Math.abs(dx);
        boolean done;
        boolean wrong;
        if (action == 7) {
            mLeftSeen |= left;
            mRightSeen |= right;
            done = mLeftSeen && mRightSeen;
            wrong = up || down;
        } else {
            done = action == 1 ? left : action == 2 ? right : action == 3 ? up : down;
            wrong = !done && (left || right || up || down);
        }
        if (done) {
            report(3, 0);
            mIndex++;
            report(5, mIndex);
            if (mIndex == mActions.length) {
                finish(0);
            } else {
                mState = WAIT_FRONT;
                mStart = timeMs;
            }
        } else if (wrong) {
            report(3, 1);
            finish(1);
        }
    }

    public synchronized int getOFPhotoNum() {
        return mPhotos.size();
    }

    public synchronized void getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
        if (index >= 0 && index < mPhotos.size()) {
            out.FeatureBuf = mPhotos.get(index).clone();
            out.iWidth = mWidth;
            out.iHeight = mHeight;
        }
    }

    public synchronized void setPhotoJpgBuffer(int index, byte[] jpg) {
        if (index >= 0 && index < MAX_PHOTOS) {
            mJpg[index] = jpg;
        }
    }

    public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
        mSelfJpg = jpg;
    }

    /**
     * The data package of the check, JSON text: the best frames (the JPEGs given for them, Base64),
     * the selfie, how many frames were taken, the actions asked, how many were done and the finish
     * code. Nothing when no frame was taken.
     */
    public synchronized void getDataBuffer(OFDataParam out) {
        if (mFrames == 0) {
            return;
        }
        try {
            JSONArray actions = new JSONArray();
            for (int a : mActions) {
                actions.put(a);
            }
            JSONArray frames = new JSONArray();
            for (int i = 0; i < mPhotos.size(); i++) {
                if (mJpg[i] != null) {
                    frames.put(Base64.encodeToString(mJpg[i], Base64.NO_WRAP));
                }
            }
            JSONObject data = new JSONObject().put("frames", frames)
                    .put("self", mSelfJpg == null ? "" : Base64.encodeToString(mSelfJpg, Base64.NO_WRAP))
                    .put("taken", mFrames).put("actions", actions).put("done", mIndex).put("finish", mFinish);
            out.DataBuf = data.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stop(int hint) {
        mState = DONE;
        report(0, hint);
    }

    private void finish(int code) {
        mState = DONE;
        mFinish = code;
        report(9, code);
    }

    private void report(int what, int value) {
        if (mListener != null) {
            mListener.onReport(what, value);
        }
    }

    /** Keeps the frame among the MAX_PHOTOS most frontal ones (earlier first when alike). */
    private void keepPhoto(byte[] nv21, int width, int height, float offset) {
        if (width != mWidth || height != mHeight) {
            mPhotos.clear();
            mPhotoOffsets.clear();
            mWidth = width;
            mHeight = height;
        }
        int at = 0;
        while (at < mPhotoOffsets.size() && mPhotoOffsets.get(at) <= offset) {
            at++;
        }
        if (at < MAX_PHOTOS) {
            mPhotos.add(at, nv21.clone());
            mPhotoOffsets.add(at, offset);
            if (mPhotos.size() > MAX_PHOTOS) {
                mPhotos.remove(MAX_PHOTOS);
                mPhotoOffsets.remove(MAX_PHOTOS);
            }
        }
    }

    private static class Face {
        int hint;
        /** The face centre's distance from the frame's centre, as fractions of its width and height. */
        float dx, dy, offset;
    }

    private static Face face(byte[] nv21, int width, int height) {
        Face f = new Face();
        f.hint = HINT_NO_FACE;
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return f;
        }
        int count = 0, samples = 0, minX = width, minY = height, maxX = -1, maxY = -1;
        long sumX = 0, sumY = 0;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                samples++;
                if ((nv21[y * width + x] & 0xff) >= FACE_LUMA) {
                    count++;
                    sumX += x;
                    sumY += y;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count * 100 < samples) {
            return f;
        }
        f.dx = ((float) sumX / count - width / 2f) / width;
        f.dy = ((float) sumY / count - height / 2f) / height;
        f.offset = Math.abs(f.dx) + Math.abs(f.dy);
        if (minX < 2 || minY < 2 || maxX >= width - 2 || maxY >= height - 2) {
            f.hint = HINT_OUT_OF_VIEW;
        } else if (maxY - minY < height / 4) {
            f.hint = HINT_TOO_FAR;
        } else if (Math.abs(f.dx) > 0.1f || Math.abs(f.dy) > 0.1f) {
            f.hint = HINT_NOT_FRONT;
        } else {
            f.hint = HINT_NONE;
        }
        return f;
    }
}
