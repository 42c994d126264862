package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;

import cn.talreno.tsignlivenesssdkbase.jun_yu.activity.JunYuAuthFragment;

import com.junyufr.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;

/**
 * The environment check before the body check. Each preview frame is checked by InvokeSoLib; the
 * first good one is kept as the bitmap cache (upright), and the handler gets PICTURE_STOP_SCAN
 * then PICTURE_AUTO_SUCCESS. A bad frame sends PICTURE_AUTO_FAIL with the hint code as obj, once
 * per change of hint.
 */
public class PictureSelfCheckInstance {
    private static PictureSelfCheckInstance instance;
    private Handler mHandler;
    private boolean mInit;
    private Bitmap mBmpCache;
    private int mLastHint = -1;

    public static PictureSelfCheckInstance getInstance() {
        return instance;
    }

    public static synchronized PictureSelfCheckInstance getInstance(Context context) {
        if (instance == null) {
            instance = new PictureSelfCheckInstance();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void Init() {
        Release();
        mInit = true;
    }

    public boolean IsInit() {
        return mInit;
    }

    public void Release() {
        mInit = false;
        mLastHint = -1;
        if (mBmpCache != null && !mBmpCache.isRecycled()) {
            mBmpCache.recycle();
        }
        mBmpCache = null;
    }

    public Bitmap getBmpCache() {
        return mBmpCache;
    }

    void checkFrame(byte[] nv21, int width, int height) {
        if (!mInit || mBmpCache != null || InvokeSoLib.getInstance() == null) {
            return;
        }
        int hint = InvokeSoLib.getInstance().checkFace(nv21, width, height);
        if (hint == InvokeSoLib.HINT_NONE) {
            mBmpCache = toBitmap(nv21, width, height);
            send(JunYuAuthFragment.PICTURE_STOP_SCAN, null);
            send(JunYuAuthFragment.PICTURE_AUTO_SUCCESS, null);
        } else if (hint != mLastHint) {
            mLastHint = hint;
            send(JunYuAuthFragment.PICTURE_AUTO_FAIL, hint);
        }
    }

    private void send(int what, Object obj) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** The NV21 frame as a bitmap, turned a quarter counterclockwise as the front camera needs. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
        Bitmap bmp = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
