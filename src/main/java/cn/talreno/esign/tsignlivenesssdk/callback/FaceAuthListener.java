/*
 * Three outcome callbacks, for success, cancel and error, each handed a JSONObject.
 */
package cn.talreno.esign.tsignlivenesssdk.callback;

import org.json.JSONObject;

public interface FaceAuthListener {
    public void onSuccess(JSONObject root);

    public void onCancel(JSONObject root);

    public void onError(JSONObject root);
}
