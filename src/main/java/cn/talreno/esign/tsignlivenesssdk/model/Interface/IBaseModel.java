/*
 * Callbacks a model uses to report messages, errors, saved file keys and error-code checks.
 */
package cn.talreno.esign.tsignlivenesssdk.model.Interface;

import org.json.JSONObject;

public interface IBaseModel {
    void onShowMessage(String msg);
    void onError(JSONObject jsonObject);
    void onFileSave(String fileKey);
    void onCheckErrCode(JSONObject jsonObject);
}
