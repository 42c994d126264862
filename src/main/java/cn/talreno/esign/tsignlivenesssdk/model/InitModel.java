/*
 * Wraps the API configuration refresh as SDK initialization and turns its result into the codes
 * and messages used by InitListener.
 */
package cn.talreno.esign.tsignlivenesssdk.model;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class InitModel {

    /**
     * 初始化
     *
     * @param initListener
     */
    public void init(InitListener initListener) {
        GetAPIInfoModel.getAPIInfo(new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject o) {
                // Both an up-to-date configuration and a fresh load count as success, so the
                // response object is ignored.
                initListener.onSuccess(ErrCode.getJsonObject(ErrCode.ERR_CODE_0, "sdk初始化成功"));
            }

            @Override
            public void onError(JSONObject o) {
                BaseResponse baseResponse = new BaseResponse(o);
                // The code is always 10501, and the server's message is appended after a colon.
                initListener.onFailure(ErrCode.getJsonObject(ErrCode.ERR_CODE_10501, ErrCode.getMessage(ErrCode.ERR_CODE_10501) + ":" + baseResponse.msg));
            }

            @Override
            public void onCancel(JSONObject o) {

            }
        });

    }
}
