/*
 * Runs on the main looper, so listener callbacks happen on the UI thread whichever thread sent the
 * message.
 */
package cn.talreno.network.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

/**
 * 在主线程把HttpRunnable的结果交给监听：errCode为0时onComplete，否则onError
 */
public class BaseHandler extends Handler {

    protected Runnable mRunnable;
    private TSealNetworkListener mListener;

    public BaseHandler(TSealNetworkListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONObject o = (JSONObject) msg.obj;
        // With no listener, the result is dropped.
        if (mListener == null)
            return;
        // A missing errCode counts as -1 and so goes to onError.
        if (o.optInt("errCode", -1) == 0)
            mListener.onComplete(o);
        else
            mListener.onError(o);
    }
}
