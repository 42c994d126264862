/*
 * Base presenter that acts as the model listener for a view: it forwards messages to the view and
 * turns server error codes into user feedback. For the same set of session error codes, both
 * onError and onCheckErrCode log the user out and send the view to login. Only onError also shows
 * a message for other codes, choosing between server text and a generic message. Every view call
 * is skipped while mView is null.
 */
package cn.talreno.esign.tsignlivenesssdk.presenter;

import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.contants.Contants;
import cn.talreno.esign.tsignlivenesssdk.model.BaseModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IBaseModel;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IBaseView;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONObject;

public class BasePresenter implements IBaseModel {
    protected final String TAG = this.getClass().getSimpleName() + ":jdoe";
    protected BaseModel mModel;
    protected IBaseView mView;

    public BasePresenter(IBaseView v) {
        mView = v;
        // The base model gets no listener; IdCardCameraPresenter builds its own FaceModel with
        // itself as the listener.
        mModel = new BaseModel(null);
    }

    public void ossDoUploadByte(byte[] data, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        SignApplication.ossDoUploadByte(data, progressCallback, completedCallback);
    }

    /**
     * This overload takes a file path and delegates to the file upload rather than the byte
     * upload.
     */
    public void ossDoUploadByte(String path, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        SignApplication.ossDoUploadFile(path, progressCallback, completedCallback);
    }

    @Override
    public void onShowMessage(String msg) {
        if (mView != null) {
            mView.onShowMessage(msg);
        }
    }


    @Override
    public void onFileSave(String fileKey) {

    }

    @Override
    public void onCheckErrCode(JSONObject data) {
        // A missing errCode reads as -1; errCode 0 means no error and does nothing.
        int errCode = JSONUtils.getInt(data, "errCode", -1);
        if (errCode != 0) {
            // The six session codes share one body by falling through; any other code is ignored
            // here, unlike in onError.
            switch (errCode) {
                // 登录信息失效，需要重新登录
                case Contants.ERR_DEVICE_ID_INVALID:
                case Contants.ERR_TOKEN_NO_EXIST2:
                case Contants.ERR_TOKEN_NO_EXIST3:
                case Contants.ERR_USER_NO_EXIST:
                case Contants.ERR_TOKEN_NULL:
                case Contants.ERR_TOKEN_NO_EXIST: {
                    // Logout runs even when no view is attached; the view then shows a
                    // login-expired message and is sent to login.
                    SignApplication.getInstance().logout();
                    if (mView != null) {
                        mView.onShowMessage("登录信息失效，请重新登录！");
                        mView.onLogin();
                    }
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    @Override
    public void onError(JSONObject data) {
        int errCode = JSONUtils.getInt(data, "errCode", -1);
        if (errCode != 0) {
            switch (errCode) {
                // 登录信息失效，需要重新登录
                case Contants.ERR_DEVICE_ID_INVALID:
                case Contants.ERR_TOKEN_NO_EXIST2:
                case Contants.ERR_TOKEN_NO_EXIST3:
                case Contants.ERR_USER_NO_EXIST:
                case Contants.ERR_TOKEN_NULL:
                case Contants.ERR_TOKEN_NO_EXIST: {
                    SignApplication.getInstance().logout();
                    if (mView != null) {
                        mView.onShowMessage("登录信息失效，请重新登录！");
                        mView.onLogin();
                    }
                }
                break;
                default: {
                    //服务器端控制是否提示发生错误
                    if (JSONUtils.getBoolean(data, "errShow", false)) {
                        if (mView != null) {
                            mView.onShowMessage(JSONUtils.getString(data, "msg", "发生未知错误(" + JSONUtils.getInt(data, "errCode", -1) + ")"));
                        }
                    } else {
                        // Without errShow, debug builds still show the detailed text, while
                        // release builds show only a generic unknown-error message.
                        if (SignApplication.getInstance().isDebug()) {
                            if (mView != null) {
                                mView.onShowMessage(JSONUtils.getString(data, "msg", "发生未知错误(" + JSONUtils.getInt(data, "errCode", -1) + ")"));
                            }
                        } else {
                            if (mView != null) {
                                mView.onShowMessage("发生未知错误");
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
