/*
 * Holds process-wide SDK state in one lazily created singleton: the AppInfoBean restored from
 * preferences, a cached OS description and a reused Toast. setAppInfo saves new info and copies
 * its URL set, host IP and port into NetApplication. It re-initialises OssInstance when the OSS
 * host or bucket changes. getInstance needs TESeal's config to hold a context already, because
 * creating the instance passes that context to OssInstance.init.
 */
package cn.talreno.esign.tsignlivenesssdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.esign.tsignlivenesssdk.bean.AppInfoBean;
import cn.talreno.esign.tsignlivenesssdk.util.Oss.OssInstance;
import cn.talreno.network.NetApplication;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * app层全局保存变量的地方
 */
public class SignApplication {

    public boolean getApiInfoSuccess = false;//请求api信息是否成功

    private static SignApplication instance;
    private String mOS;
    /**
     * setAppInfo replaces this whole object, and the OSS host and bucket accessors read through
     * its URL info.
     */
    private AppInfoBean mAppInfo = new AppInfoBean();

    public static void ossDoUploadByte(byte[] content, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        OssInstance.ossDoUploadByte(content, progressCallback, completedCallback);
    }

    public static void ossDoUploadFile(String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        OssInstance.ossDoUploadFile(filePath, progressCallback, completedCallback);
    }

    public AppInfoBean getAppInfo() {
        return mAppInfo;
    }

    public boolean isDebug() {
        return false;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        if (null != appInfo) {
            // The old host and bucket are read before mAppInfo is replaced, so the check below can
            // compare old values with new ones.
            String ossHost = getOssHost();
            String ossBucketName = getOssBucketName();
            mAppInfo = appInfo;
            mAppInfo.save2Preferences();
            NetApplication.getInstance().setAllUrlInfo(mAppInfo.getAllUrlInfo());

            Log.i("signapp", "mAppInfo.getHostIp()" + mAppInfo.getHostIp());
            Log.i("signapp", "mAppInfo.getHostPort()" + mAppInfo.getHostPort());
            // Integer.valueOf throws NumberFormatException for a missing or non-numeric port. By
            // then the new info is already saved and installed, and NetApplication already has the
            // URL info.
            NetApplication.getInstance().setHostPort(Integer.valueOf(mAppInfo.getHostPort()));
            NetApplication.getInstance().setHostIp(mAppInfo.getHostIp());
            // These steps copy the bucket name into NetApplication. The new info already holds its
            // host and bucket, so the setters below find them equal; OSS is re-initialised here
            // when they differ from the replaced info's.
            NetApplication.getInstance().setOssBucketName(SignApplication.getInstance().getOssBucketName());
            // Example: the old host is A and the new host is B, so init runs once here. The
            // setters below then see equal values and do not init again.
            if (!StringUtils.isEquals(ossHost, getOssHost()) || !StringUtils.isEquals(ossBucketName, getOssBucketName()))
                OssInstance.init(TESeal.getInstance().getConfig().getContext());
            SignApplication.getInstance().setOssHost(getOssHost());
            SignApplication.getInstance().setOssBucketName(getOssBucketName());
        }
    }


    /**
     * Returns the device's ANDROID_ID from the context's content resolver.
     */
    public String getEquipId() {
        //系统id    Settings Secure
        return Settings.Secure.getString(TESeal.getInstance().getConfig().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOssHost() {

        return getAppInfo().getAllUrlInfo().mOssHost;
    }

    public void setOssHost(String ossHost) {
        // OSS is re-initialised only on a real change, so setting the same value again costs
        // nothing.
        if (!StringUtils.isEquals(getAppInfo().getAllUrlInfo().mOssHost, ossHost)) {
            getAppInfo().getAllUrlInfo().mOssHost = ossHost;
            OssInstance.init(TESeal.getInstance().getConfig().getContext());
        }
    }

    public String getOssBucketName() {

        return getAppInfo().getAllUrlInfo().mOssBucketName;
    }

    public void setOssBucketName(String ossBucketName) {
        if (!StringUtils.isEquals(getAppInfo().getAllUrlInfo().mOssBucketName, ossBucketName)) {
            getAppInfo().getAllUrlInfo().mOssBucketName = ossBucketName;
            OssInstance.init(TESeal.getInstance().getConfig().getContext());

        }
    }

    /**
     * The method is synchronized, so only one instance is ever created. The instance is assigned
     * before setAppInfo runs, so getInstance calls made inside setAppInfo return this same object
     * instead of recursing, because the lock is reentrant.
     */
    public static synchronized SignApplication getInstance() {
        if (instance == null) {
            instance = new SignApplication();
            try {
                // Any exception from reading or applying the stored info is swallowed, which
                // leaves the default AppInfoBean in place. OssInstance.init still runs afterwards.
                AppInfoBean root = (AppInfoBean) instance.mAppInfo.ReadFromPreferences();
                instance.setAppInfo(root);//在此重新赋值仅仅只是为了调用setAppInfo
            } catch (Exception e) {

            }
            OssInstance.init(TESeal.getInstance().getConfig().getContext());
        }
        return instance;
    }

    /**
     * Clears only NetApplication's state. The stored app info and this singleton stay as they are.
     */
    public void logout() {
        NetApplication.getInstance().Clear();
    }

    // 获取应用当前版本号
    public int getVersionCode() {
        // This value is returned if the package lookup throws.
        int versionCode = 1;
        try {
            PackageManager manager = TESeal.getInstance().getConfig().getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(TESeal.getInstance().getConfig().getContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionCode;
    }

    private Toast mToast = null;

    public void midToast(String str) {
        // One Toast is kept and reused, so a new message replaces the text of the current one
        // instead of queueing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(TESeal.getInstance().getConfig().getContext(), str, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            // 文字Toast在新系统上没有自定义View，此时保持系统样式
            TextView v = mToast.getView() == null ? null : (TextView) mToast.getView().findViewById(android.R.id.message);
            if (v != null)
                v.setTextColor(Color.WHITE);
            mToast.show();
        } else {
            mToast.setText(str);
            mToast.show();
        }
    }


    public String getWifiList() {
        String result = "";

        return result;
    }

    public String getOS() {
        if (mOS == null) {
            // The string is built on first call and cached. RELEASE and PRODUCT are joined with no
            // separator, for example "osVer:11" followed directly by the product name.
            mOS = "osType:android,phoneType:" + Build.MODEL + ",SDKVer:" + Build.VERSION.SDK + ",osVer:"
                    + Build.VERSION.RELEASE + Build.PRODUCT;
        }
        return mOS;
    }


    /**
     * The channel is whatever project id NetApplication currently holds.
     */
    public String getChannel() {
        return NetApplication.getInstance().getProjectId();
    }
}
