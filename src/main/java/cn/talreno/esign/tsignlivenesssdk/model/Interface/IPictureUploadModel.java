/*
 * Callbacks that receive the outcome of JunYuFaceModel.ocr; success delivers the parsed OCR
 * response.
 */
package cn.talreno.esign.tsignlivenesssdk.model.Interface;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace.RespJunYuFaceOcr;

public interface IPictureUploadModel extends IBaseModel {
    void junYuFaceOcrSuccess(RespJunYuFaceOcr ocr);

    void junYuFaceOcrError(BaseResponse baseResponse);
}
