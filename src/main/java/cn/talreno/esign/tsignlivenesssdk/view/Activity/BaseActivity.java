/*
 * Shared base for the SDK's screens. On create it reads the custom style from the TESeal
 * singleton, tints the status bar and locks portrait when no orientation was requested. On the
 * first onStart it binds the common title-bar views, calls the subclass hooks initView,
 * setListener and initData in that order, and then recolours the title bar from the same style. It
 * also owns a progress dialog built on first use, plus a foreground flag and a click timestamp
 * that are static and so shared by every screen.
 */
package cn.talreno.esign.tsignlivenesssdk.view.Activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.custom.CustomStyle;
import cn.talreno.esign.tsignlivenesssdk.util.StatusBarUtils;
import cn.talreno.esign.tsignlivenesssdk.view.Interface.IBaseView;

/**
 * 最基础 activity
 */
public abstract class BaseActivity extends FragmentActivity implements IBaseView {

    /**
     * Built from the runtime subclass name, so each screen logs under its own name; in debug mode
     * tapping the title toasts it.
     */
    protected final String TAG = getClass().getSimpleName() + ":sdkdev";

    protected TextView mTitleText;
    protected TextView mTitleNext;
    protected ImageView mTitleIvRight;
    protected LinearLayout mTitleLlRight;
    protected ImageView mTitlePrev;


    /**
     * Makes onStart bind views and run the subclass hooks once per instance, not on every return
     * from the background.
     */
    private boolean mInitBaseItem = false;
    protected Dialog mProgressDialog;
    private TextView mProgressDialogText;

    public static boolean isForeground = false;

    CustomStyle custom = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read here because setCustom uses it in onStart; its colour getters return colour
        // resource ids, which setCustom resolves through getResources().getColor.
        custom = TESeal.getInstance().getCustomStyle();
        StatusBarUtils.setWindowStatusBarColor(this,custom.getTitleBackgroundColor());

        // 未指定方向时固定为竖屏
        if (getRequestedOrientation() ==  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Static and updated under the class lock, so the 1000 ms window is shared across all screens
     * and buttons.
     */
    private static long lastClickTime;

    /**
     * Only a call that returns false moves the timestamp: calls at t, t+600 and t+1200 ms give
     * false, true, false, since 600 is under 1000 and 1200 is measured from t.
     */
    public static synchronized boolean isFastClick() {//两次点击按钮的间隔不能少于1000ms
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first onStart, so a content view set in onCreate is in place for
        // findViewById; setCustom runs last so it colours the views just bound.
        if (!mInitBaseItem) {
            mInitBaseItem = true;
            initBaseView();
            initView();
            setListener();
            initData();
            setCustom();
        }
    }

    private void setCustom() {

        // 设置标题背景颜色、文字颜色
        View top_relative = findViewById(R.id.top_relative);

        // findViewById returns null when a layout has no such view, so screens without a title bar
        // still work.
        if (top_relative != null) {
            top_relative.setBackgroundColor(getResources().getColor(custom.getTitleBackgroundColor()));
        }
        if (mTitleText != null) {
            mTitleText.setTextColor(getResources().getColor(custom.getTitleTextColor()));
        }
        if (mTitleNext != null) {
            mTitleNext.setTextColor(getResources().getColor(custom.getTitleTextColor()));
        }
    }

    /**
     * all base part
     */
    protected void initBaseView() {
        // Any of these may be null; subclasses can read them in initView because it runs after
        // this method.
        mTitlePrev = (ImageView) findViewById(R.id.ivHistoryHref);
        mTitleText = (TextView) findViewById(R.id.tvTitleText);
        mTitleNext = (TextView) findViewById(R.id.tvTitleCheckButton);
        mTitleLlRight = (LinearLayout) findViewById(R.id.ll_right);
        mTitleIvRight = (ImageView) findViewById(R.id.iv_right);
        if (mTitlePrev != null) {
            mTitlePrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        if (SignApplication.getInstance().isDebug() && mTitleText != null) {
            mTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    midToast(TAG);
                }
            });
        }
    }


    /**
     * 展示进度条
     *
     * @param msg
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        try {
            // The dialog is built once and reused, so cancelable only takes effect on the first
            // call.
            if (mProgressDialog == null) {
                mProgressDialog = new Dialog(this, R.style.progress_dialog);
                mProgressDialog.setContentView(R.layout.tsign_progress_dialog);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mProgressDialogText = (TextView) mProgressDialog.findViewById(R.id.id_tv_loadingmsg);
            }
            // A null message keeps the text from the previous show.
            if (msg != null)
                mProgressDialogText.setText(msg);
            mProgressDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

        } catch (Exception ex) {
            ;
        }
    }

    public void midToast(String str) {
        SignApplication.getInstance().midToast(str);
    }

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void initData();


    @Override
    public void onBackPressed() {
        // The transition is set after the back handling so the leaving screen slides out right,
        // with no enter animation (0) below it.
        super.onBackPressed();
        finishRightOutAnimation();
    }

    /**
     * Meant to follow startActivity, so the new screen slides in from the right while this one
     * slides left.
     */
    public void rightInLeftOutAnimation() {
        overridePendingTransition(R.anim.tsign_slide_right_in, R.anim.tsign_slide_left_out);
    }

    public void finishRightOutAnimation() {
        overridePendingTransition(0, R.anim.tsign_slide_right_out);
    }

    @Override
    public void onShowMessage(String msg) {
        midToast(msg);
    }

    @Override
    public void onLogin() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
