/*
 * Holds the SDK's shared state and is the entry point callers use to set it up and to start face
 * authentication. init checks a TESealConfig and stores it on the singleton. It then copies the
 * project id, the secret and the server's two lookup URLs into NetApplication, and runs InitModel
 * with the caller's listener. setEncrypt adds the signing algorithm and key. The faceAuth variants
 * store the result listeners on the singleton, check that the chosen algorithm has its key, and
 * then open an authentication screen. getConfig returns null until an init call succeeds.
 */
package cn.talreno.esign.tsignlivenesssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.talreno.esign.tsignlivenesssdk.bean.TESealConfig;
import cn.talreno.esign.tsignlivenesssdk.bean.custom.CustomStyle;
import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
import cn.talreno.esign.tsignlivenesssdk.callback.IdCardCompareListener;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.esign.tsignlivenesssdk.enums.EnumServer;
import cn.talreno.esign.tsignlivenesssdk.model.InitModel;
import cn.talreno.esign.tsignlivenesssdk.util.PageChangeAnim;
import cn.talreno.esign.tsignlivenesssdk.util.PermissionUtils;
import cn.talreno.esign.tsignlivenesssdk.util.TgPictureUtil;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep1Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;
import cn.talreno.network.NetApplication;
import cn.talreno.network.enums.Sign.EnumAlgorithm;
import cn.talreno.network.util.MyLog1;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK主要功能
 */
public class TESeal {

    /**
     * Created lazily by getInstance; every static entry point and init work on this one object.
     */
    private static TESeal instance;
    /**
     * Stays null until init accepts a config whose project id and secret are both non-empty; it is
     * assigned nowhere else.
     */
    private TESealConfig config;
    /**
     * Starts as the default style and is replaced as a whole by setCustomStyle.
     */
    private CustomStyle customStyle = CustomStyle.getDefault();
    private SignApplication sdkApplication;
    /**
     * Set by each faceAuth call, even one that then fails validation, and cleared by
     * clearListener.
     */
    private IdCardCompareListener mIdCardCompareListener;
    public TESealConfig getConfig(){
        return config;
    }

    public IdCardCompareListener getmIdCardCompareListener() {
        return mIdCardCompareListener;
    }

    //获取同一实例
    public synchronized static TESeal getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (instance == null)
            instance = new TESeal();

        return instance;
    }


    /**
     * SDK初始化，使用projectId与project_secret。
     * 此接口初始化会使用正式环境
     * @param context
     * @param project_id
     * @param project_secret
     */
    @Deprecated
    public static TESeal init(Context context, String project_id, String project_secret, InitListener listener){
        // The server is left unset here, so build falls back to the official server.
        TESealConfig config = new TESealConfig.Builder(context.getApplicationContext())
                .setProject_id(project_id)
                .setProject_secret(project_secret)
                .build();
        return getInstance().init(config,listener);
    }

    /**
     * SDK初始化，使用projectId与project_secret。
     * @param context
     * @param project_id
     * @param project_secret
     */
    @Deprecated
    public static TESeal init(Context context, String project_id, String project_secret, InitListener listener, EnumServer server){
        // A null server still falls back to the official one inside build.
        TESealConfig config = new TESealConfig.Builder(context.getApplicationContext())
                .setProject_id(project_id)
                .setProject_secret(project_secret)
                .setServer(server)
                .build();

        return getInstance().init(config,listener);
    }

    /**
     * Returns the singleton on success. On failure it returns null after sending the
     * missing-credentials message to the listener, if there is one, and any earlier config stays
     * in place.
     */
    public synchronized  TESeal init(TESealConfig config,InitListener listener){
        if(config==null){
            throw  new IllegalArgumentException("配置信息不能为null");
        }
        // Both credentials must be non-empty; otherwise nothing below runs and no init request is
        // started.
        if(!StringUtils.isEmpty(config.getProject_id())&&!StringUtils.isEmpty(config.getProject_secret())) {
            // Writes through getInstance rather than this, so the shared singleton is updated even
            // when the method is called on another TESeal object.
            TESeal.getInstance().config = config;
            TESeal.getInstance().sdkApplication= SignApplication.getInstance();
            MyLog1.d("sdkdev", "TESeal初始化成功" + "   project_id=" + config.getProject_id());

            NetApplication.getInstance().setProjectId(config.getProject_id());
            NetApplication.getInstance().setProjectSecret(config.getProject_secret());
            // The boolean result is not checked; for an unrecognised server no URL setter is
            // called here.
            setServerPath(config.getServer());

            // Started last, once NetApplication holds the project id, secret and lookup URLs; the
            // listener is passed on unchanged.
            new InitModel().init(listener);
        } else {
            MyLog1.d(TESeal.class.getSimpleName(), "项目projectId和project_secret必填");
            if(listener!=null){
                // The failure payload carries only a msg key.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("msg","项目projectId和project_secret必填");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onFailure(jsonObject);
            }
            return  null;
        }
        return instance;
    }

    /**
     * 配置签名算法与秘钥
     * @param algorithm
     * @param signSecret
     */
    public boolean setEncrypt( EnumAlgorithm algorithm,  String signSecret){
        // Returns true only when an algorithm and a non-empty secret are both given; otherwise
        // neither NetApplication setter is called. Example: (rsa, "") returns false and changes
        // nothing.
        boolean backVaule=false;
        if(algorithm!=null&&!StringUtils.isEmpty(signSecret)) {
            NetApplication.getInstance().setmAlgorithm (algorithm);
            NetApplication.getInstance().setmSignSecret(signSecret);
            backVaule=true;
        }
        return backVaule;
    }

    /**
     * 配置服务器获取api信息接口地址与获取接口版本的地址
     * @param eServer 0:正式服务器,   1:测试服务器,   2模拟服务器
     */
    private static boolean setServerPath(EnumServer eServer){
        // Maps each of the three servers to its pair of lookup URLs; any other value, null
        // included, sets nothing and returns false.
        boolean backVaule = true;
        if(eServer==EnumServer.official){
            //正式 0
            NetApplication.getInstance().setUrlGetApiInfo("https://itsm.example/tgmonitor/rest/app!getAPIInfo");//获取api地址
            NetApplication.getInstance().setUrlGetInterfaceVersion("https://itsm.example/tgmonitor/version/getInterfaceVersion");//获取接口版本地址

        }else if(eServer==EnumServer.test){
            //测试 1
            NetApplication.getInstance().setUrlGetApiInfo("https://203.0.113.10:8080/tgmonitor/rest/app!getAPIInfo");
            NetApplication.getInstance().setUrlGetInterfaceVersion("https://203.0.113.10:8080/tgmonitor/version/getInterfaceVersion");

        }else if(eServer==EnumServer.simulation){
            //模拟 2
            NetApplication.getInstance().setUrlGetApiInfo("https://smlitsm.example:8080/tgmonitor/rest/app!getAPIInfo");
            NetApplication.getInstance().setUrlGetInterfaceVersion("https://smlitsm.example:8080/tgmonitor/version/getInterfaceVersion");

        }else{
            backVaule = false;
            MyLog1.i(TESeal.class.getSimpleName(), "server的值是只能是0、1、2其中一个      0:正式服务器,   1:测试服务器,   2模拟服务器");
        }
        return backVaule;
    }



    /**
     * 启动HTTP接口人脸认证
     * @param activity               调用此方法进来的Activity
     * @param iDFaceAuthListener     人脸验证结果回调监听
     */
    @Deprecated
    public void faceAuth(Activity activity, FaceAuthListener iDFaceAuthListener) {
        // Delegates with a null compare listener, so the stored mIdCardCompareListener becomes
        // null.
        faceAuth(activity,null,iDFaceAuthListener);
    }




    /**
     * 启动HTTP接口人脸认证
     * @param activity
     * @param iDFaceAuthListener
     * @param idCardCompareListener  活体认证过程中，ocr图片对比结果的回调
     * @param permissionGrant       权限授予回调
     */
    public void faceAuth(Activity activity,IdCardCompareListener idCardCompareListener, FaceAuthListener iDFaceAuthListener, PermissionUtils.PermissionGrant permissionGrant)
    {
        // Listeners are stored before validation, so a call that fails still replaces the previous
        // ones.
        this.mIdCardCompareListener = idCardCompareListener;
        this.mAuthListener = iDFaceAuthListener;
        // On failure the error has already gone to the listener if one was given, and no screen is
        // opened.
        if(!validConfig(iDFaceAuthListener))
            return;

        boolean isGrant = true;

        List<String> permissions = new ArrayList<>();
        // Collects only the permissions still missing, so the request below asks for nothing that
        // is already granted.
        if (!PermissionUtils.hasPermission(activity, "android.permission.CAMERA"))
        {
            isGrant = false;   // 如果有一个false则设置为false
            permissions.add("android.permission.CAMERA");
        }

        if (!PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            isGrant = false;   // 如果有一个false则设置为false
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        // The flow starts only when both camera and storage permission are held: old pictures are
        // cleared first, then the ID card screen opens. Otherwise the missing permissions are
        // requested through the caller's permissionGrant, and this call opens no screen.
        if (isGrant)
        {
            //清除图片缓存
            clearImageCache();
            //进入身份证自动识别页面
            Intent intent = new Intent(activity, IdCardAutoActivity.class);
            activity.startActivity(intent);
            PageChangeAnim.FadeInFadeOut(activity);
        }
        else
        {
            //紧接着在这个方法中将需要的权限传入
            PermissionUtils.requestMultiPermissions(activity, permissions.toArray(new String[permissions.size()]), permissionGrant);
        }
    }

    /**
     * 启动HTTP接口人脸认证
     * @param activity               调用此方法进来的Activity
     * @param iDFaceAuthListener     人脸验证结果回调监听
     * @param idCardCompareListener  活体认证过程中，ocr图片对比结果的回调
     */
    public void faceAuth(Activity activity,IdCardCompareListener idCardCompareListener, FaceAuthListener iDFaceAuthListener){
        this.mIdCardCompareListener = idCardCompareListener;
        this.mAuthListener = iDFaceAuthListener;
        if(!validConfig(iDFaceAuthListener))
            return;
        // This variant opens the face screen directly, without the permission check or picture
        // clearing done by the four-argument one.
        Intent intent = new Intent(activity, FaceStep1Activity.class);
        activity.startActivity(intent);
        PageChangeAnim.FadeInFadeOut(activity);
    }

    /**
     * Returns false and reports error 10504 when RSA is chosen without a sign secret, or
     * HMAC-SHA256 without a project secret; any other algorithm, or none, passes. Example:
     * hmacSha256 with an empty project secret fails even when a sign secret is set.
     */
    private boolean validConfig(FaceAuthListener iDFaceAuthListener){
        boolean valid = false;
        if (NetApplication.getInstance().getmAlgorithm() == EnumAlgorithm.rsa  && StringUtils.isEmpty(NetApplication.getInstance().getmSignSecret())){
            if (iDFaceAuthListener!=null)
                iDFaceAuthListener.onError(ErrCode.getJsonObject(ErrCode.ERR_CODE_10504,"使用"+EnumAlgorithm.rsa.name()+"私钥签名时,必须先配置私钥"));
        }else if (NetApplication.getInstance().getmAlgorithm() == EnumAlgorithm.hmacSha256  && StringUtils.isEmpty(NetApplication.getInstance().getProjectSecret())){
            if (iDFaceAuthListener!=null)
                iDFaceAuthListener.onError(ErrCode.getJsonObject(ErrCode.ERR_CODE_10504,"使用"+EnumAlgorithm.hmacSha256.name()+"加密时,必须先配置project_secret"));
        }else{
            valid = true;
        }
        return valid;
    }

    /**
     * Set together with mIdCardCompareListener in faceAuth and cleared by clearListener.
     */
    private FaceAuthListener mAuthListener;

    public FaceAuthListener getmAuthListener() {
        return mAuthListener;
    }


    public CustomStyle getCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(CustomStyle customStyle) {
        this.customStyle = customStyle;
    }

    /**
     * Drops both listeners held by the singleton; the config and style are left as they are.
     */
    public void clearListener(){
        mAuthListener = null;
        mIdCardCompareListener = null;
    }


    /**
     * 清除获取图片缓存
     */
    public void clearImageCache(){
        // Any exception is swallowed, so clearing is best effort and reports nothing.
        try {
            String folderPath = TgPictureUtil.getTSignPicRootPath();
            File file = new File(folderPath);
            // listFiles returns null when the path is not a readable directory, and then nothing
            // is deleted.
            File[] files = file.listFiles();
            if(null != files){
                for(int i=0;i<files.length;i++){
                    // Only direct children are removed; File.delete does not remove a non-empty
                    // subdirectory, and its result is ignored.
                    files[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }

}
