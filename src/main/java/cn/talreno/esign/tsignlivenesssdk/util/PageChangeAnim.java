/*
 * Applies the platform's fade-in and fade-out pair as the pending transition of the given
 * Activity.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import android.app.Activity;

/**
 * 用于方法调用切换动画
 */
public class PageChangeAnim {
    public static void  FadeInFadeOut(Activity activity){
        //设置进入和退出的动画
        activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
