/*
 * Colours an activity's status bar on Lollipop and later; below that the call does nothing.
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because the window only paints the status bar
 * colour when it draws that background.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 状态栏颜色，colorResId为颜色资源id（5.0以下不支持）
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }
}
