/*
 * Converts dp to pixels using the context's display metrics; for example, 10 dp at density 2.0
 * gives 20 px.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
