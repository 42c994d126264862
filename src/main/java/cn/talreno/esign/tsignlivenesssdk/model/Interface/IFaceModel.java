/*
 * Callbacks for identity-card OCR, native OCR submission and face-comparison results. Each compare
 * callback carries the service and evidence ids, the next provider and the ID number, and the
 * failure callback also carries the server's compare-failure value.
 */
package cn.talreno.esign.tsignlivenesssdk.model.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.network.enums.EnumFaceSolution;

public interface IFaceModel extends IBaseModel {
    void onOcrSuccess(String serviceId, String name, String idno);

    void onOcrError(BaseResponse baseResponse);

    void onFaceComapre(String serviceId, String evidenceId, EnumFaceSolution nextProvider, String idno);

    void onFaceCompareError(BaseResponse baseResponse, String serviceId, String evidenceId, EnumFaceSolution nextProvider, String idno, String facerecoCompareFailure);

    void onOcrNativeSuccess(String serviceId);

    void onOcrNativeError(BaseResponse baseResponse);
}
