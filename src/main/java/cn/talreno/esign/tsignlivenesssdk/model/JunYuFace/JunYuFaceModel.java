/*
 * Sends the junYu OCR and all-compare requests through TESealNetwork and uploads files through
 * SignApplication's OSS helper. Each network callback becomes a call on the listener passed to the
 * constructor. BaseModel holds that listener as mIMode, and each request casts it: ocr needs an
 * IPictureUploadModel and junYuAllCompare needs an IWaitJunYuAllCompareModel. A listener of the
 * wrong type fails with ClassCastException when the callback runs. A cancelled request reports
 * onError with null.
 */
package cn.talreno.esign.tsignlivenesssdk.model.JunYuFace;

import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace.RespJunYuFaceOcr;
import cn.talreno.esign.tsignlivenesssdk.model.BaseModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IBaseModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IPictureUploadModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IWaitJunYuAllCompareModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JunYuFaceModel extends BaseModel {
    public JunYuFaceModel(IBaseModel iModel) {
        super(iModel);
    }


    /**
     * Uploads the file at path; progress and completion go straight to the given OSS callbacks,
     * not to the listener.
     */
    public void SendSignPicToOSS(String path, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        SignApplication.ossDoUploadFile(path, progressCallback, completedCallback);
    }


    public void ocr(String data) {
        TESealNetwork.junYuFacOcr(data, "", new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                RespJunYuFaceOcr resp = new RespJunYuFaceOcr(jsonObject);
                // Any nonzero errCode in the parsed reply counts as failure, and the listener
                // receives the same response object on either branch.
                if (resp.errCode != 0) {
                    ((IPictureUploadModel) mIMode).junYuFaceOcrError(resp);
                } else {
                    ((IPictureUploadModel) mIMode).junYuFaceOcrSuccess(resp);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                BaseResponse resp = new BaseResponse(jsonObject);
                ((IPictureUploadModel) mIMode).junYuFaceOcrError(resp);
            }

            @Override
            public void onCancel(JSONObject jsonObject) {
                mIMode.onError(null);
            }
        });
    }

    public void junYuAllCompare(String strName, String strId, String moblie,
                                String strEmail, String strIDPhoto, String strData, String devUid,
                                String time_photo, String time_start, String back_photo) {
        TESealNetwork.junYuAllCompare(strName, strId, moblie, strEmail, strIDPhoto, strData, devUid, time_photo, time_start, back_photo, new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                // A reply counts as success only if it carries a non-empty accountUid; a missing
                // key reads as the empty string.
                String accountUid = JSONUtils.getString(jsonObject, "accountUid", "");
                if (StringUtils.isEmpty(accountUid)) {
                    try {
                        // A real-name verification failure message is written into the reply so
                        // the error path has text to show; a JSONException here is only logged.
                        jsonObject.put("msg", "实名认证失败，请重试");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This unqualified call resolves to the listener's own onError below, so an
                    // empty accountUid is reported through junYuAllCompareError the same way as a
                    // network error.
                    onError(jsonObject);
                } else {
                    ((IWaitJunYuAllCompareModel) mIMode).junYuAllCompareSuccess(accountUid);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                BaseResponse resp = new BaseResponse(jsonObject);
                ((IWaitJunYuAllCompareModel) mIMode).junYuAllCompareError(resp);
            }

            @Override
            public void onCancel(JSONObject jsonObject) {
                mIMode.onError(null);
            }
        });
    }
}
