/*
 * Uploads byte arrays or files to Alibaba Cloud OSS through one static OSSClient. init must run
 * before any upload, because setCallBack uses that client. The client gets temporary credentials
 * from TESealNetwork.getSecurityToken whenever the SDK asks the federation provider for a token.
 * Each upload is stored in the application's configured bucket under a new key from
 * Common.createUUID. It runs asynchronously, and its outcome is logged and then handed to the
 * caller's callback.
 */
package cn.talreno.esign.tsignlivenesssdk.util.Oss;

import android.content.Context;
import android.util.Log;

import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.util.Common;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONObject;

//阿里云平台的上传功能
public class OssInstance {
    private static OSSClient oss;

    public static void init(Context mContext){
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                //这里应向自家服务请求获取的
                JSONObject jsonObject=TESealNetwork.getSecurityToken();
                // A field missing from the token response becomes an empty string, so the token is
                // always built.
                String keyId= JSONUtils.getString(jsonObject,"keyId","");
                String keySecret=JSONUtils.getString(jsonObject,"keySecret","");
                String securityToken=JSONUtils.getString(jsonObject,"securityToken","");
                String expiration=JSONUtils.getString(jsonObject,"expiration","");
                return new OSSFederationToken(keyId,keySecret,securityToken,expiration);
            }
        };
        // Calling init again replaces the shared client used by all later uploads.
        oss = new OSSClient(mContext, SignApplication.getInstance().getOssHost(), credentialProvider);
    }

    public static void ossDoUploadByte(byte[]data, OSSProgressCallback<PutObjectRequest> ossProgressCallback, final OSSCompletedCallback<PutObjectRequest,PutObjectResult> ossCompletedCallback) {
        // The key is not returned; callers can read it from the request passed to their completion
        // callback.
        String osskey= Common.createUUID();
        PutObjectRequest put = new PutObjectRequest(SignApplication.getInstance().getOssBucketName(), osskey, data);
        setCallBack(ossProgressCallback, ossCompletedCallback, put);

    }

    public static void ossDoUploadFile(String uploadFilePath,OSSProgressCallback<PutObjectRequest> ossProgressCallback, OSSCompletedCallback<PutObjectRequest,PutObjectResult> ossCompletedCallback) {
        String osskey= Common.createUUID();
        PutObjectRequest put = new PutObjectRequest(SignApplication.getInstance().getOssBucketName(), osskey, uploadFilePath);
        setCallBack(ossProgressCallback, ossCompletedCallback, put);

    }

    /**
     * Both callbacks may be null: progress is then not reported, and the outcome is only logged.
     */
    private static void setCallBack(OSSProgressCallback<PutObjectRequest> ossProgressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> ossCompletedCallback, PutObjectRequest put) {
        if(ossProgressCallback!=null){
            put.setProgressCallback(ossProgressCallback);
        }
        // asyncPutObject returns at once, and the SDK calls one of the two methods below when the
        // upload ends.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                if(ossCompletedCallback!=null){
                    ossCompletedCallback.onSuccess(request,result);
                }
            }

            // Either exception may be null, so each one is checked before it is logged, and both
            // are passed to the caller's callback as received.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Request exception
                if (clientExcepion != null) {
                    // Local exception, such as a network exception
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                if(ossCompletedCallback!=null){
                    ossCompletedCallback.onFailure(request,clientExcepion,serviceException);
                }
            }
        });
    }


}
