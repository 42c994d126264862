/*
 * Exposes screen recording to web-view script through jsmethod_ entry points, with failures
 * answered through the passed module context as a status flag plus a message. Starting the service
 * checks storage and audio permissions and prepares the output directory. It then either reuses a
 * screen-capture grant cached in ScreenRecordSingleton or asks the user for one, finishing in
 * onActivityResult. Recording start and stop are only requested, by broadcasting actions that
 * ScreenRecordService defines. The singleton's server and record flags gate each call: the service
 * must run before recording starts, and recording must be running before it can stop.
 */
package com.dorrobex.record;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.mabeijianxi.smallvideorecord2.jniinterface.FFmpegBridge;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordModule extends UZModule {
    /**
     * These contexts are static so they outlive the call that stored them; each jsmethod_
     * overwrites its slot on every call, and nothing in this class reads them back.
     */
    public static UZModuleContext startRecodreContext;
    public static UZModuleContext stopRecodreContext;
    public static UZModuleContext startRecordServiceContext;
    public static UZModuleContext listenerContext;
    /**
     * Boxed Boolean set from the script's isShowBtn option on a successful service start; it keeps
     * its last value across module instances.
     */
    public static Boolean isShowBtn = false;

    private MediaProjectionManager mMpMngr;

    /**
     * Matched in onActivityResult to pick out the screen-capture consent result from other
     * activity results.
     */
    private final int REQUEST_MEDIA_PROJECTION = 1;

    private Intent mResultIntent = null;
    private int mResultCode = 0;

    private final String TAG = "MainAc";
    /**
     * Distinct request codes keep the storage and audio permission prompts apart.
     */
    private final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 1515;
    private final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 1516;

    public ScreenRecordModule(UZWebView webView) {
        super(webView);
        FFmpegBridge.initJXFFmpeg(true, makeRealPath("fs://"));
    }
    public void jsmethod_addEventListener(UZModuleContext moduleContext){
        listenerContext = moduleContext;
    }
    public void jsmethod_startRecordService(UZModuleContext moduleContext){

        //启动服务
        startRecordServiceContext = moduleContext;
        if(ScreenRecordSingleton.getInstance().isStartServer()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","录制服务已经启动");
            moduleContext.error(ret, err, true);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both permissions are checked on every call, including the first, before any prompt
            // is shown.
            boolean mWriteExternalEnable = (ContextCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            boolean mAudioRecordEnable = (ContextCompat.checkSelfPermission(context(),Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            // requestPermissions does not block, so a missing permission still makes this call
            // take the error branch below; script must call again once the user has granted it.
            if (!mWriteExternalEnable) {
                ActivityCompat.requestPermissions(activity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_PERMISSION_REQUEST_CODE);
            }
            if (!mAudioRecordEnable) {
                ActivityCompat.requestPermissions(activity(), new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_REQUEST_CODE);
            }
            if(mWriteExternalEnable && mAudioRecordEnable){
                //初始化录屏相关代码
                isShowBtn = moduleContext.optBoolean("isShowBtn",false);
                String path =  moduleContext.optString("path","fs://");
                String dic = makeRealPath(path);
                // A trailing slash is added so the service can append file names directly, e.g. a
                // resolved ".../videos" becomes ".../videos/".
                if(!dic.endsWith("/")){
                    dic = dic+"/";
                }
                File f = new File(dic);
                //创建对应的目录
                if(!f.exists()){
                    f.mkdirs();
                }
                ScreenRecordSingleton.getInstance().setVideoPath(dic);

                mMpMngr = (MediaProjectionManager) context().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // A grant cached in the singleton by an earlier onActivityResult lets startIntent
                // skip the consent dialog.
                mResultIntent =   ScreenRecordSingleton.getInstance().getResultIntent();
                mResultCode =  ScreenRecordSingleton.getInstance().getResultCode();
                startIntent();
                // Success is reported as soon as the service start or consent request is issued,
                // before the user answers any dialog.
                JSONObject ret = new JSONObject();
                setJSONObject(ret,"status",true);
                moduleContext.success(ret, true);
            }else{
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret,"status",false);
                setJSONObject(err,"msg","请开启录音权限，sd卡写权限");
                moduleContext.error(ret, err, true);
            }

        } else {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","当前系统不支持本录屏模块");
            moduleContext.error(ret, err, true);
        }

    }
    public void jsmethod_stopRecordService(UZModuleContext moduleContext){
        // Only the singleton flag is consulted, so this mirrors whatever startIntent or
        // onActivityResult last set.
        if(!ScreenRecordSingleton.getInstance().isStartServer()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","录制服务已经停止");
            moduleContext.error(ret, err, true);
            return;
        }
        Intent serviceIntent = new Intent(context(), ScreenRecordService.class);
        UZApplication.instance().stopService(serviceIntent);
        // The flag is cleared after stopService, but the cached capture grant stays in the
        // singleton for the next start.
        ScreenRecordSingleton.getInstance().setStartServer(false);
        JSONObject ret = new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret, true);
    }
    public void jsmethod_startRecord(UZModuleContext moduleContext){
        startRecodreContext = moduleContext;
        // Order matters: a stopped service is reported first, before the already-recording check.
        if(!ScreenRecordSingleton.getInstance().isStartServer()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","录制服务已经停止");
            moduleContext.error(ret, err, true);
            return;
        }
        if(ScreenRecordSingleton.getInstance().isStartRecord()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","正在录制中");
            moduleContext.error(ret, err, true);
            return;
        }
        // Only error paths reply in this method; a successful start sends no callback here.
        Intent intent = new Intent();
        intent.setAction(ScreenRecordService.ACTION_SERVER_START);
        UZApplication.instance().sendBroadcast(intent);
    }
    public void jsmethod_stopRecord(UZModuleContext moduleContext){
        stopRecodreContext = moduleContext;
        if(!ScreenRecordSingleton.getInstance().isStartServer()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","录制服务已经停止");
            moduleContext.error(ret, err, true);
            return;
        }
        // Stopping is allowed only while the singleton reports a recording in progress.
        if(!ScreenRecordSingleton.getInstance().isStartRecord()){
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret,"status",false);
            setJSONObject(err,"msg","录制未开始，不能结束操作");
            moduleContext.error(ret, err, true);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ScreenRecordService.ACTION_SERVER_STOP);
        UZApplication.instance().sendBroadcast(intent);
    }
    @SuppressLint("NewApi")
    private void startIntent() {
        // The server flag is set before consent is known, so repeated start calls are rejected
        // while the dialog is open; onActivityResult clears it again if the user declines.
        ScreenRecordSingleton.getInstance().setStartServer(true);
        // A stored code is nonzero only after a RESULT_OK (value -1) result, since RESULT_CANCELED
        // is 0 and is never stored.
        if (mResultIntent != null && mResultCode != 0) {
            //录屏授权已保存，直接启动服务
            Intent serviceIntent = new Intent(context(), ScreenRecordService.class);
            UZApplication.instance().startService(serviceIntent);
        } else {
            // The consent dialog's outcome arrives in onActivityResult under
            // REQUEST_MEDIA_PROJECTION.
            Intent captureIntent = mMpMngr.createScreenCaptureIntent();
            startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // On any result but RESULT_OK nothing is stored and the service is not started.
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "get capture permission success!");
                mResultCode = resultCode;
                mResultIntent = data;
                // The grant and manager are cached in the singleton so later module instances can
                // start the service without asking again.
                ScreenRecordSingleton.getInstance().setResultCode(mResultCode);
                ScreenRecordSingleton.getInstance().setResultIntent(mResultIntent);
                ScreenRecordSingleton.getInstance().setMpmngr(mMpMngr);
                Intent serviceIntent = new Intent(context(), ScreenRecordService.class);
                UZApplication.instance().startService(serviceIntent);
            } else {
                ScreenRecordSingleton.getInstance().setStartServer(false);
            }
        }
    }





    /**
     * 设置JSONObject
     */
    public void setJSONObject(JSONObject ret,String key,Object value){
        // JSONObject.put throws for a null key or a non-finite double; the exception is only
        // printed, so the key is then absent from the reply.
        try {
            ret.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
