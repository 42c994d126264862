package cn.talreno.esign.tsignlivenesssdk.view.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.network.enums.EnumFaceSolution;

/**
 * Outcome of the face comparison; success and error both report which EnumFaceSolution produced
 * them.
 */
public interface IWaitFaceAllCompareView extends IBaseView
{
    void onFaceCompareSuccess(String token, String msg, EnumFaceSolution solution, String transtionNo);
    void onFaceCompareError(BaseResponse response, String errorMsg, EnumFaceSolution solution, String substr,String sdkErrorcode);
    void onOcrNativeSuccess(String msg);
    void onOcrNativeError(BaseResponse response);
}
