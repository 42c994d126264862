/*
 * Callbacks for the all-compare request: the account uid on success, the server response on
 * failure.
 */
package cn.talreno.esign.tsignlivenesssdk.model.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;

public interface IWaitJunYuAllCompareModel extends IBaseModel {
    void junYuAllCompareSuccess(String accountId);

    void junYuAllCompareError(BaseResponse baseResponse);
}
