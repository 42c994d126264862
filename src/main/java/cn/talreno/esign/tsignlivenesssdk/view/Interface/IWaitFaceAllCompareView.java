/*
 * View callbacks for a face compare step. Success reports the service id, evidence id, next
 * EnumFaceSolution provider and id number. Failure passes the BaseResponse with the same context
 * plus a failure text. Native OCR results arrive through their own success and error pair.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.network.enums.EnumFaceSolution;

public interface IWaitFaceAllCompareView extends IBaseView
{
    void onFaceCompareSuccess(String serviceId, String evidenceId, EnumFaceSolution nextProvider, String idno);
    void onFaceCompareError(BaseResponse response, String evidenceId, EnumFaceSolution nextProvider, String idno, String facerecoCompareFailure);
    void onOcrNativeSuccess(String serviceId);
    void onOcrNativeError(BaseResponse response);
}
