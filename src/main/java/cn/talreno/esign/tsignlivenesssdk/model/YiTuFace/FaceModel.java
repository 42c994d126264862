/*
 * Wraps the OCR, native-OCR and face-compare requests to TESealNetwork and reports each outcome to
 * an IFaceModel listener. Replies are read field by field with JSONUtils, and missing strings
 * become empty. In native OCR and face compare, a completed reply that lacks the required field is
 * rerouted through the listener class's own onError, so the caller sees one failure path for both
 * cases. Cancelled requests produce no callback.
 */
package cn.talreno.esign.tsignlivenesssdk.model.YiTuFace;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.LocalStorage.FaceSolutionStatistics;
import cn.talreno.esign.tsignlivenesssdk.model.BaseModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IFaceModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.enums.EnumFaceSolution;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import org.json.JSONObject;

public class FaceModel extends BaseModel {
    /**
     * Typed reference to the same listener given to BaseModel; it hides the inherited field so the
     * callbacks need no cast.
     */
    IFaceModel mIMode;

    public FaceModel(IFaceModel iModel) {
        super(iModel);
        mIMode = iModel;
    }

    public void ocr(String data) {
        TESealNetwork.ocr(data, new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject jsonData) {
                String serviceId = JSONUtils.getString(jsonData, "serviceId", "");
                String name = JSONUtils.getString(jsonData, "name", "");
                String idno = JSONUtils.getString(jsonData, "idno", "");
                // The reply is not checked here: an OCR reply without these fields still reports
                // success with empty strings.
                mIMode.onOcrSuccess(serviceId, name, idno);
            }

            @Override
            public void onError(JSONObject jsonObject) {
                BaseResponse baseResponse = new BaseResponse(jsonObject);
                mIMode.onOcrError(baseResponse);
            }

            @Override
            public void onCancel(JSONObject jsonData) {

            }
        });
    }

    public void ocrNative(String idnoFaceImgKey, String ocrName, String ocrIdno, String ocrBirth, String ocrAddress, String ocrNation, String ocrSex, String providerId) {
        TESealNetwork.ocrNative(idnoFaceImgKey, ocrName, ocrIdno, ocrBirth, ocrAddress, ocrNation, ocrSex, providerId, new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject jsonData) {
                String serviceId = JSONUtils.getString(jsonData, "serviceId", "");
                String name = JSONUtils.getString(jsonData, "name", "");
                String idno = JSONUtils.getString(jsonData, "idno", "");
                // Only a non-empty serviceId counts as success; otherwise the same reply goes to
                // the listener's onError, which wraps it in a BaseResponse.
                if (StringUtils.isEmpty(serviceId)) {
                    onError(jsonData);
                } else {
                    mIMode.onOcrNativeSuccess(serviceId);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                BaseResponse baseResponse = new BaseResponse(jsonObject);
                mIMode.onOcrNativeError(baseResponse);
            }

            @Override
            public void onCancel(JSONObject jsonData) {

            }
        });
    }

    public void faceCompare(String serviceId, String captureFacePackageKey, String selfiePackageKey, String idcardFacePackageKey, String name, String idno, String firstProvider, String provider, int count) {
        TESealNetwork.faceCompare(serviceId, captureFacePackageKey, selfiePackageKey, idcardFacePackageKey, name, idno, firstProvider, provider, count, new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject jsonData) {
                // A missing result field reads as false, so a reply without it is treated as a
                // failed comparison.
                boolean result = JSONUtils.getBoolean(jsonData, "result", false);
                String serviceId = JSONUtils.getString(jsonData, "serviceId", "");
                String evidenceId = JSONUtils.getString(jsonData, "evidenceId", "");
                // When the reply names no next provider, the value2 of
                // FaceSolutionStatistics.firstFaceSolution is parsed instead, so nextProvider
                // falls back to the first solution.
                EnumFaceSolution nextProvider = EnumFaceSolution.parseToEnum(JSONUtils.getString(jsonData, "nextProvider", FaceSolutionStatistics.firstFaceSolution.value2()));
                if (result) {
                    // idno is the argument given to faceCompare, captured by the listener, not a
                    // field of the reply.
                    mIMode.onFaceComapre(serviceId, evidenceId, nextProvider, idno);
                } else {
                    // A false result hands the whole reply to onError, so the failure callback
                    // still gets serviceId, evidenceId and nextProvider from it.
                    onError(jsonData);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                String serviceId = JSONUtils.getString(jsonObject, "serviceId", "");
                String evidenceId = JSONUtils.getString(jsonObject, "evidenceId", "");
                // facerecoCompareFailure is passed on as an empty string when the reply lacks it.
                String facerecoCompareFailure = JSONUtils.getString(jsonObject, "facerecoCompareFailure", "");
                EnumFaceSolution nextProvider = EnumFaceSolution.parseToEnum(JSONUtils.getString(jsonObject, "nextProvider", FaceSolutionStatistics.firstFaceSolution.value2()));
                BaseResponse baseResponse = new BaseResponse(jsonObject);
                mIMode.onFaceCompareError(baseResponse, serviceId, evidenceId, nextProvider, idno, facerecoCompareFailure);
            }

            @Override
            public void onCancel(JSONObject jsonData) {

            }
        });
    }
}
