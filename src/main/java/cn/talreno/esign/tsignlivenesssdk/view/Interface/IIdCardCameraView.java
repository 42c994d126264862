package cn.talreno.esign.tsignlivenesssdk.view.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;

/**
 * Adds the ID-card OCR result callbacks to the shared base callbacks.
 */
public interface IIdCardCameraView extends IBaseView
{
    void onOcrSuccess(String name, String id, String address);
    void onOcrError(BaseResponse response);
    void onOcrNativeSuccess(String msg);
    void onOcrNativeError(BaseResponse response);
}
