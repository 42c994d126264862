/*
 * Connects script calls to the liveness SDK. openFaceAuth initialises the SDK with project
 * credentials and, on success, starts face authentication; each outcome goes to the listener
 * context registered by addEventListener. When four-element mode is on, a successful face auth
 * also puts a full-screen TsignLivenessView over the page, showing the returned name and ID
 * number. That view's query button sends the entered data back as a QueryData event and starts a
 * 60-second countdown. A one-second Handler runnable drives the countdown, updating the view on
 * the UI thread and emitting a CountDown event on each tick.
 */
package com.dorrobex.tsignliveness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.TESealConfig;
import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
import cn.talreno.esign.tsignlivenesssdk.callback.IdCardCompareListener;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.esign.tsignlivenesssdk.enums.EnumServer;
import cn.talreno.esign.tsignlivenesssdk.util.PageChangeAnim;
import cn.talreno.esign.tsignlivenesssdk.util.PermissionUtils;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;
import cn.talreno.network.enums.Sign.EnumAlgorithm;
import cn.talreno.network.util.androidCommonMaster.StringUtils;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TsignLivenessModule extends UZModule implements IControlTsign{
    /**
     * Shared by every event this module sends. Being static, it holds whatever context the most
     * recent addEventListener stored. Any event sent while it is null is silently dropped.
     */
    public static UZModuleContext addEventContext = null;
    private TsignLivenessView tsignView;
    /**
     * Seconds left in the query countdown. startDownCount resets it to 60 and runnable decrements
     * it once per tick.
     */
    private int timerCount = 60;
    private Context selfContext;
    /**
     * Expected ID number and name, set on each openFaceAuth call. idCardCompareListener rejects a
     * recognised card whose non-empty values differ from these.
     */
    private String preIdCard,preName;
    /**
     * When true, a successful face auth opens the query overlay. It is re-read on every
     * openFaceAuth call, defaulting to true.
     */
    private boolean isFourElements = true;

    public TsignLivenessModule(UZWebView webView) {
        super(webView);
        // This context is later cast to UZAppActivity to launch SDK pages, so the web view must
        // live in that activity.
        selfContext = webView.getContext();
    }

    @Override
    protected void onClean() {
        super.onClean();
        // The tick runnable is removed before the view is discarded, so no pending tick reaches a
        // view that has been taken away.
        if (tsignView != null) {
            handler.removeCallbacks(runnable);
            removeViewFromCurWindow(tsignView);
            tsignView = null;
        }
    }

    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        // This call only stores the context and replies nothing now. The Result, QueryData and
        // CountDown events that follow are all delivered through it.
        addEventContext = moduleContext;
    }

    public void jsmethod_openFaceAuth(final UZModuleContext moduleContext){
        final String projectId = moduleContext.optString("projectId");
        final String projectSecert = moduleContext.optString("projectSecert");

        // Both credentials are required. If either is empty, the call ends with an error callback
        // and the SDK is never initialised.
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(projectSecert)) {
            errorPulbic(moduleContext,"projectId or projectSecert is null");
            return;
        }
        // serverType 1 selects test and 2 selects simulation. 0 or any other value falls through
        // to official; for example, 5 yields official.
        int serverType = moduleContext.optInt("serverType", 0);
        boolean isNeedBackIdCard = moduleContext.optBoolean("isNeedBackIdCard", true);
        EnumServer server = EnumServer.official;
        if (serverType == 1) {
            server = EnumServer.test;
        } else if (serverType == 2) {
            server = EnumServer.simulation;
        }
        // When isJumpFirstPage is true, the faceAuth overload without a permission callback is
        // used. Otherwise mPermissionGrant is passed, which opens the ID card capture activity
        // once the multi-permission request is granted.
        final boolean isJumpFirstPage = moduleContext.optBoolean("isJumpFirstPage", false);
        final boolean isClearImageCache = moduleContext.optBoolean("isClearImageCache", true);

        preIdCard = moduleContext.optString("preIdCard");
        preName = moduleContext.optString("preName");

        isFourElements = moduleContext.optBoolean("isFourElements", true);

        TESealConfig config = new TESealConfig.Builder(UZApplication.instance())
                .setNeedIdCardBack(isNeedBackIdCard) // 是否拍摄反面
                .setProject_id(projectId)
                .setProject_secret(projectSecert)
                .setServer(server).build();
        // Face auth starts only from onSuccess. On failure, the SDK's JSON is sent as a Result
        // event to the listener context, not to this call's context.
        TESeal.getInstance().init(config, new InitListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(isJumpFirstPage){
                    TESeal.getInstance().faceAuth((UZAppActivity) selfContext, idCardCompareListener, new MyFaceAuthListener());
                }else {
                    TESeal.getInstance().faceAuth((UZAppActivity) selfContext, idCardCompareListener, new MyFaceAuthListener(), mPermissionGrant);
                }

                if(isClearImageCache){
                    TESeal.getInstance().clearImageCache();
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                successPublicJSON(addEventContext,jsonObject);
            }
        });

        // This runs right after init is requested, without waiting for either init callback. It
        // sets HMAC-SHA256 with the project secret.
        TESeal.getInstance().setEncrypt(EnumAlgorithm.hmacSha256, projectSecert);

    }

    /**
     * Removes the overlay and its countdown if present, then reports status true to this call's
     * context even when nothing was open.
     */
    public void jsmethod_closeLivenessPage(final UZModuleContext moduleContext){

        if (tsignView != null) {
            handler.removeCallbacks(runnable);
            removeViewFromCurWindow(tsignView);
            tsignView = null;
        }
        successPublic(moduleContext);
    }

    @Override
    public void onBackBtn() {
        if (tsignView != null) {
            handler.removeCallbacks(runnable);
            removeViewFromCurWindow(tsignView);
            tsignView = null;
        } 
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode",1);
            jsonObject.put("msg","用户取消操作");
        } catch (Exception e) {
        }
        successPublicJSON(addEventContext,jsonObject);
    }

    @Override
    public void startDownCount() {
        timerCount = 60;

        // tsignView must be non-null when this posted update runs. That holds when the call comes
        // from the overlay's query button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tsignView.startDownCount(timerCount);
            }
        });
        countDown(timerCount);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void sendQueryData(JSONObject ret) {
        // Forwards the overlay's entered data, tagged QueryData. TsignLivenessView chooses the
        // field keys.
        successPublicJSON(addEventContext,"QueryData",ret);
    }

    /**
     * Emits an event such as {"count":59,"evenType":"CountDown"}. A count of 0 is also sent, as
     * the final tick.
     */
    public void countDown(int count){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count",count);
        } catch (Exception e) {
        }
        successPublicJSON(addEventContext,"CountDown",jsonObject);
    }
    /**
     * Created on the thread that builds the module, so it posts to that thread's Looper.
     */
    private Handler handler = new Handler();

    /**
     * Each tick decrements timerCount and re-posts itself until the count hits 0, then restores
     * the query button. Trace from 60: ticks emit 59, 58 … 1, and the 60th tick emits 0 and stops,
     * about 60 seconds after the tap.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timerCount--;
            if (timerCount == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tsignView.endDownCount();
                    }
                });
                handler.removeCallbacks(runnable);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tsignView.startDownCount(timerCount);
                    }
                });
                handler.postDelayed(this, 1000);
            }
            countDown(timerCount);
        }
    };

    /**
     * Any existing overlay is removed first, along with its countdown, so at most one is on
     * screen. A new overlay sized to the full display then replaces it.
     */
    private void openTsignView(JSONObject jsonObject){
        if (tsignView != null) {
            handler.removeCallbacks(runnable);
            removeViewFromCurWindow(tsignView);
            tsignView = null;
        }

        tsignView = new TsignLivenessView(selfContext,jsonObject,this,inImmerseState());
        tsignView.setBackgroundColor(Color.BLACK);
        // Consuming every touch keeps taps from reaching the web page beneath the overlay.
        tsignView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The display size is in pixels, and the zero margins pin the overlay to the top-left
        // corner, covering the whole screen.
        int w = getScreenWidth(selfContext);
        int h = getScreenHeight(selfContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = 0;
        params.topMargin = 0;
        insertViewToCurWindow(tsignView, params);
    }

    public void successPublic(UZModuleContext moduleContext) {
        successPublic(moduleContext,true);
    }

    /**
     * Replies {"status":status}. A null context drops the reply.
     */
    public void successPublic(UZModuleContext moduleContext,boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Adds evenType Result to the caller's own object before sending it. A null context sends
     * nothing and leaves the object untouched.
     */
    public void successPublicJSON(UZModuleContext moduleContext,JSONObject ret) {
        if (moduleContext != null) {
            try {
                ret.put("evenType", "Result");
            } catch (Exception e) {
            }
            moduleContext.success(ret, false);
        }
    }

    /**
     * Same as the Result variant, but with a caller-chosen tag such as QueryData or CountDown.
     */
    public void successPublicJSON(UZModuleContext moduleContext, String evenType,JSONObject ret) {
        if (moduleContext != null) {
            try {
                ret.put("evenType", evenType);
            } catch (Exception e) {
            }
            moduleContext.success(ret, false);
        }
    }

    /**
     * Sends status false, plus an error object carrying msg, through the given context's error
     * callback.
     */
    public void errorPulbic(UZModuleContext moduleContext,String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg",message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * Relays each face auth outcome as a Result event. On success, the same JSON also opens the
     * overlay when isFourElements is set; its name and idNo fields fill that view.
     */
    class MyFaceAuthListener implements FaceAuthListener {

        @Override
        public void onSuccess(JSONObject dataContentJson) {
            successPublicJSON(addEventContext,dataContentJson);

            if(isFourElements){
                openTsignView(dataContentJson);
            }
        }

        @Override
        public void onError(JSONObject jsonObject) {
            successPublicJSON(addEventContext,jsonObject);
        }

        @Override
        public void onCancel(JSONObject jsonObject) {
            successPublicJSON(addEventContext,jsonObject);
        }
    }

    /**
     * Width of the default display in pixels, read through the WindowManager service.
     */
    public int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * Height of the default display in pixels, read through the WindowManager service.
     */
    public int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * Returns false only when a scanned value and its expected value are both non-empty and
     * unequal; an empty value on either side counts as a match. Examples: an empty preIdCard lets
     * any idCard pass, while preName "A" against name "B" gives false.
     */
    private IdCardCompareListener idCardCompareListener = new IdCardCompareListener() {
        @Override
        public boolean compare(String idCard, String name) {
            boolean flag = true;
            if(!StringUtils.isEmpty(idCard) && !StringUtils.isEmpty(preIdCard) && !StringUtils.isEquals(preIdCard,idCard))
                flag = false;

            if(!StringUtils.isEmpty(name) && !StringUtils.isEmpty(preName) && !StringUtils.isEquals(preName,name))
                flag = false;

            return flag;
        }
    };

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Only CODE_MULTI_PERMISSION opens the ID card capture activity with a fade
            // transition. Any other request code does nothing.
            switch (requestCode) {
                case PermissionUtils.CODE_MULTI_PERMISSION:
                    Intent intent = new Intent(selfContext, IdCardAutoActivity.class);
                    startActivity(intent);
                    PageChangeAnim.FadeInFadeOut((UZAppActivity) selfContext);
                    break;
            }
        }
    };

}
