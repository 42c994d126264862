/*
 * View callbacks for ID card OCR: success passes service id, name and id number, errors pass the
 * BaseResponse, and a separate native pair reports only the service id or the response.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;

public interface IIdCardCameraView extends IBaseView
{
    void onOcrSuccess(String serviceId, String name, String idno);
    void onOcrError(BaseResponse response);
    void onOcrNativeSuccess(String serviceId);
    void onOcrNativeError(BaseResponse response);
}
