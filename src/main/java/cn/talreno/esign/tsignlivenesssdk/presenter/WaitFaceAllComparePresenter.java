/*
 * Connects the face-verification screen to its models and to the native liveness library. Calls
 * for OCR and face comparison go to FaceModel, which reports back through the IFaceModel callbacks
 * below. Those callbacks update the per-idno FaceSolutionStatistics and then forward the outcome
 * to the view. getDataPhoto builds the liveness data package in a set order: it reads each
 * best-face NV21 frame from InvokeSoLib, turns it into a rotated, scaled JPEG and writes it back
 * by index. It then hands over the selfie buffer, and only after that asks the library for the
 * combined data package as a Base64 string.
 */
package cn.talreno.esign.tsignlivenesssdk.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.LocalStorage.FaceSolutionStatistics;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IFaceModel;
import cn.talreno.esign.tsignlivenesssdk.model.JunYuFace.JunYuFaceModel;
import cn.talreno.esign.tsignlivenesssdk.model.YiTuFace.FaceModel;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IWaitFaceAllCompareView;
import cn.talreno.network.enums.EnumFaceSolution;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so.NV21PhotoBufParam;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so.OFDataParam;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SaveTestPhotoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.Base64ImgUtil;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.BmpUtil;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.junyufr.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WaitFaceAllComparePresenter extends BasePresenter implements IFaceModel {
    protected IWaitFaceAllCompareView mView;
    FaceModel mFaceModel;
    JunYuFaceModel mJunYuFaceModel;

    /**
     * Both models receive this presenter as their callback target, so every model result arrives
     * through the overridden IFaceModel methods.
     */
    public WaitFaceAllComparePresenter(IWaitFaceAllCompareView view) {
        super(view);
        this.mView=view;
        mJunYuFaceModel=new JunYuFaceModel(this);
        mFaceModel=new FaceModel(this);
    }

    /**
     *
     * @param idnoFaceImgKey
     * @param ocrName
     * @param ocrIdno
     * @param ocrBirth
     * @param ocrAddress
     * @param ocrNation
     * @param ocrSex
     * @param provider
     */
    public  void ocrNative(String idnoFaceImgKey,String ocrName,String ocrIdno,String ocrBirth,String ocrAddress,String ocrNation,String ocrSex,String provider){
        // The result arrives asynchronously through onOcrNativeSuccess or onOcrNativeError, which
        // pass it on to the view.
        mFaceModel.ocrNative(idnoFaceImgKey,ocrName,ocrIdno,ocrBirth,ocrAddress,ocrNation,ocrSex,provider);
    }

    /**
     * 人脸识别
     * @param captureFacePackageKey
     * @param selfiePackageKey
     * @param idcardFacePackageKey
     * @param name
     * @param idno
     * @param provider
     */
    public  void faceCompare(String serviceId,String captureFacePackageKey,String selfiePackageKey,String idcardFacePackageKey,String name,String idno,String provider){
       // The count for this idno grows in onFaceCompareError each time an error response carries
       // errCode 0, and it is sent along with the first face solution's value2().
       int count= FaceSolutionStatistics.getInstance().getCount(idno);
        mFaceModel.faceCompare(serviceId,captureFacePackageKey,selfiePackageKey,idcardFacePackageKey,name,idno,FaceSolutionStatistics.firstFaceSolution.value2(),provider,count);
    }
    @Override
    public void ossDoUploadByte(byte[] data, OSSProgressCallback<PutObjectRequest> putObjectRequestOSSProgressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> putObjectRequestPutObjectResultOSSCompletedCallback) {
        super.ossDoUploadByte(data, putObjectRequestOSSProgressCallback, putObjectRequestPutObjectResultOSSCompletedCallback);
    }

    @Override
    public void onOcrSuccess(String serviceId,String ocrName,String ocrIdno) {

    }

    @Override
    public void onOcrError(BaseResponse response) {

    }

    /**
     * Records which solution produced the successful comparison before notifying the view.
     */
    @Override
    public void onFaceComapre(String serviceId,String evidenceId,EnumFaceSolution faceSolution,String idno) {
        FaceSolutionStatistics.getInstance().setCurrentFace(faceSolution);
        mView.onFaceCompareSuccess(serviceId,evidenceId,faceSolution,idno);
    }

    @Override
    public void onFaceCompareError(BaseResponse baseResponse,String serviceId,String evidenceId,EnumFaceSolution faceSolution,String idno,String facerecoCompareFailure) {
        // Only errors with errCode 0 record the solution and raise the per-idno count; any other
        // error goes to the view without changing the statistics.
        if (baseResponse.errCode==0){
            FaceSolutionStatistics.getInstance().setCurrentFace(faceSolution);
            FaceSolutionStatistics.getInstance().AddCount(idno);
        }
        mView.onFaceCompareError(baseResponse,evidenceId,faceSolution,idno,facerecoCompareFailure);
    }

    @Override
    public void onOcrNativeSuccess(String serviceId) {
        mView.onOcrNativeSuccess(serviceId);
    }

    @Override
    public void onOcrNativeError(BaseResponse error) {
        mView.onOcrNativeError(error);
    }

    //+++++++++++++++++++++++++++++++++上面是FaceModel回调过来的结果集++++++++++++++++++++++++++++++++++++

    /**
     * 取出认证数据包的base64String格式的字符串
     * @param mInfoInstance
     * @return
     */
    public String getDataPhoto(CollectInfoInstance mInfoInstance){
        String strDataPhoto = null;
        // When the body check did not succeed, nothing is read from the native library and the
        // method returns null.
        if(mInfoInstance.isBodySuccess()){
            int iTotalCount = 0;
            // Without a native instance the count stays 0 and the loop is skipped.
            if(InvokeSoLib.getInstance() != null){
                iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
                Log.i("LWH2", "最优人脸照片数量:" + iTotalCount);
            }

            for(int i=0;i<iTotalCount;i++){
                NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
                // The boolean result is ignored, so a failing index is only logged and the loop
                // moves on to the next one.
                _getBestPhotoFromBottom(outImgParam,i);
            }

            if(mInfoInstance != null && InvokeSoLib.getInstance() != null){
                InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(mInfoInstance.getSelBuffer());
            }

            // This runs after every per-index JPEG and the selfie have been written back, so the
            // package is requested last.
            OFDataParam outParam = new OFDataParam();
            strDataPhoto =  _getBestPhotoFromBottom(outParam);

        }

        return strDataPhoto;
    }

    /**
     * 取出自拍照片的base64String格式的字符串
     * @return
     */
    public String getSelfPhoto(CollectInfoInstance mInfoInstance){
        // Encodes the raw selfie buffer held by the collect instance as Base64.
        String strSelfPhoto = Base64ImgUtil.GetImageStr(mInfoInstance.getSelBuffer());
        return strSelfPhoto;
    }

    /**
     * Scratch objects shared by calls to the per-index converter; its finally block closes or
     * recycles them and nulls the image references, so none of them carries over to the next
     * index.
     */
    private ByteArrayOutputStream mOutStream;
    private Bitmap mBMPTemp = null;
    private YuvImage mYuvImg = null;
    /**
     * 获取最优的JPG格式照片数据
     * @param outParam
     * @param iIndex
     * @return
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {

        try {

            if(InvokeSoLib.getInstance() != null){
                InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
            }

            Log.i("LWH2", "照片size:" + (outParam.FeatureBuf == null ? 0 : outParam.FeatureBuf.length));

            // A null frame leaves that index without a JPEG, but the method still returns true.
            if (outParam.FeatureBuf != null){
                mOutStream = new ByteArrayOutputStream();
                mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
                mOutStream.reset();
                // Encodes the whole frame at quality 100, then decodes it back to a Bitmap so that
                // a Matrix can rotate and scale it.
                mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
                mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0,mOutStream.size());
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);
                // The cap is tested on the height before rotation. Example: a 640x480 frame gives
                // sx = 240/480 = 0.5; rotating by -90 makes it 480x640, and scaling gives 240x320.
                // The 240 limit therefore ends up on the final width.
                if (mBMPTemp.getHeight() > 240) {// 控制图片大小
                    float sx = (float) 240 / mBMPTemp.getHeight();
                    matrix.postScale(sx, sx);
                }
                mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
                byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
                // Writes the JPEG back into the native library at the same index it was read from.
                InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);	//将图像转成字节数组形式传给底层库
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure, closing the stream and recycling the rotated
            // bitmap after its bytes have been copied out.
            try {
                if(mOutStream != null){
                    mOutStream.close();
                }
                mYuvImg = null;
                if (mBMPTemp != null) {
                    if (!mBMPTemp.isRecycled()) {
                        mBMPTemp.recycle();
                    }
                    mBMPTemp = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * 获取最优的认证数据包
     * @param outParam
     * @return
     */
    private String _getBestPhotoFromBottom(OFDataParam outParam){
        // Returns null when there is no native instance, when the data buffer is null, or when an
        // exception is caught.
        String temp = null;
        try {
            if(InvokeSoLib.getInstance() != null){
                InvokeSoLib.getInstance().getDataBuffer(outParam);
            }
            Log.i("LWH2", "总size:" + (outParam.DataBuf == null ? 0 : outParam.DataBuf.length));

            if (outParam.DataBuf != null){
                temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
                // When the test-photo instance exists, it also stores the raw package under the
                // name "test.data".
                if(SaveTestPhotoInstance.getInstance() != null){
                    SaveTestPhotoInstance.getInstance().saveTestData(outParam.DataBuf,"test.data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
