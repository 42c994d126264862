package cn.talreno.network;

import org.json.JSONObject;

/**
 * 网络请求结果回调，在主线程调用
 */
public interface TSealNetworkListener {
    /**
     * BaseHandler calls onComplete for errCode 0 and onError otherwise.
     */
    void onComplete(JSONObject o);

    void onError(JSONObject o);

    void onCancel(JSONObject o);
}
