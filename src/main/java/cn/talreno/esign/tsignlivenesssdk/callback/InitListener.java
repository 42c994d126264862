/*
 * Two result callbacks, for success and failure, each handed a JSONObject.
 */
package cn.talreno.esign.tsignlivenesssdk.callback;

import org.json.JSONObject;

/**
 * 初始化接口
 */
public interface InitListener {
    public void onSuccess(JSONObject root);

    public void onFailure(JSONObject root);
}
