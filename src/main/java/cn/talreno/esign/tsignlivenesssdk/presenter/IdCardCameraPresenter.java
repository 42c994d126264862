/*
 * Presenter for the ID-card camera step: it starts OCR and native OCR through a FaceModel that
 * reports back to this presenter, and relays the four OCR results to the view. Face-compare
 * callbacks are accepted but do nothing.
 */
package cn.talreno.esign.tsignlivenesssdk.presenter;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IFaceModel;
import cn.talreno.esign.tsignlivenesssdk.model.YiTuFace.FaceModel;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IIdCardCameraView;
import cn.talreno.network.enums.EnumFaceSolution;

public class IdCardCameraPresenter extends BasePresenter implements IFaceModel {
    /**
     * Created during field initialisation with this presenter as its listener, so FaceModel
     * callbacks arrive at the methods below.
     */
    FaceModel faceModel = new FaceModel(this);
    /**
     * Same view as the base mView, kept with its specific type so OCR results can be forwarded
     * without casts; it hides the base field.
     */
    IIdCardCameraView mView;

    public IdCardCameraPresenter(IIdCardCameraView v) {
        super(v);
        mView = v;
    }

    public void ocr(String data) {
        faceModel.ocr(data);
    }

    public void ocrNative(String idnoFaceImgKey, String ocrName, String ocrIdno, String ocrBirth, String ocrAddress, String ocrNation, String ocrSex, String providerId) {
        faceModel.ocrNative(idnoFaceImgKey, ocrName, ocrIdno, ocrBirth, ocrAddress, ocrNation, ocrSex, providerId);
    }

    @Override
    public void onOcrSuccess(String serviceId, String name, String idno) {
        mView.onOcrSuccess(serviceId, name, idno);
    }

    @Override
    public void onOcrError(BaseResponse baseResponse) {
        mView.onOcrError(baseResponse);
    }

    @Override
    public void onFaceComapre(String serviceId, String evidenceId, EnumFaceSolution nextProvider, String idno) {

    }

    @Override
    public void onFaceCompareError(BaseResponse baseResponse, String serviceId, String evidenceId, EnumFaceSolution nextProvider, String idno, String facerecoCompareFailure) {

    }

    @Override
    public void onOcrNativeSuccess(String serviceId) {
        mView.onOcrNativeSuccess(serviceId);
    }

    @Override
    public void onOcrNativeError(BaseResponse baseResponse) {
        mView.onOcrNativeError(baseResponse);
    }
}
