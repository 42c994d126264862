/*
 * Draws a scan-frame overlay on an image view. It paints a rectangle outline, a half-transparent
 * white fill over everything outside it, and blue L-shaped marks at its four corners. The screen
 * size used for the layout is read once in the constructor. It prefers the values stored in
 * CollectInfoInstance and falls back to the device's screen metrics when either value is not
 * positive. Callers may supply the frame with setCenterRect; otherwise onDraw builds a default
 * frame on its first pass and keeps reusing it.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.DisplayUtil;

public class MaskView extends ImageView {

    /**
     * Three paints, set up once in initPaint: an outline for the frame, a fill for the dimmed area
     * outside it, and a solid colour for the corner marks.
     */
    private Paint mLinePaint, mCornerPaint, mAreaPaint;
    /**
     * Null until setCenterRect is called or the first draw computes the default. Once it is
     * non-null, onDraw keeps it as it is, so a later change in the screen size does not move it.
     */
    private Rect mCenterRect = null;
    /**
     * Screen size in pixels. The default-frame maths and the dimmed bands are measured against
     * these values rather than against the view's own bounds.
     */
    int heightScreen,widthScreen;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        if(CollectInfoInstance.getInstance()!=null){
            heightScreen=CollectInfoInstance.getInstance().getsHeight();
            widthScreen =CollectInfoInstance.getInstance().getsWidth();
        }
        // If either dimension is still zero or negative, because the shared instance is absent or
        // reports no size, both are replaced together, so the pair always comes from one source.
        if(heightScreen<=0||widthScreen<=0){
            Point point = DisplayUtil.getScreenMetrics(context);
            heightScreen=point.y;
            widthScreen=point.x;
        }

    }

    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // No colour is set on this paint, so the outline keeps the paint's default colour at this
        // alpha.
        mLinePaint.setAlpha(50);
        mLinePaint.setAntiAlias(true);


        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.WHITE);
        mAreaPaint.setStyle(Paint.Style.FILL);
        // Calling setAlpha after setColor keeps the colour white but makes it about half opaque
        // (128 of 255).
        mAreaPaint.setAlpha(128);


        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setColor(Color.parseColor("#0788ca"));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Replaces the frame and asks for a redraw; postInvalidate lets this be called from a thread
     * other than the UI thread.
     */
    public void setCenterRect(Rect centerRect) {
        this.mCenterRect = centerRect;
        postInvalidate();
    }

    /**
     * Drops the frame so that the next draw rebuilds the default one from the screen size.
     */
    public void clearCenterRect(Rect centerRect) {
        this.mCenterRect = null;
    }

    /**
     * 用于绘制扫描框的外部半透明区域以及画面中心方框和蓝色四个角
     *
     */

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Unless setCenterRect gave one, the frame spans the middle half of the height, is 0.32
        // of the height wide, and is centred across. For a 1080x1920 screen: top 480, bottom
        // 1440, left (int)232.8 = 232, right (int)846.4 = 846.
        int top = (int) (heightScreen*0.25);
        int bottom = (int) (heightScreen*0.75);
        int left = (int) ((widthScreen-heightScreen * 0.32)/2);
        int right = (int) (left+heightScreen * 0.32);

        // The default is stored in the field, so it is computed only on the first draw that finds
        // no frame.
        if (mCenterRect == null)
            mCenterRect = new Rect(left, top, right, bottom);

        canvas.drawRect(mCenterRect, mLinePaint);

        if (mCenterRect != null) {
            // The four bands tile the area outside the frame. The top and bottom bands span the
            // full width, and the left and right bands fill the rows between them, each set one
            // pixel off the frame's edges.
            canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);//上面矩形
            canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);//下面矩形
            canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);//左边的矩形
            canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen, mCenterRect.bottom + 1, mAreaPaint);//右边的矩形

            // Each corner mark is two 40-by-10 pixel bars, one horizontal and one vertical, that
            // share the frame's corner point and lie inside the frame.
            canvas.drawRect(mCenterRect.left, mCenterRect.top, mCenterRect.left + 40, mCenterRect.top + 10, mCornerPaint);//左上角
            canvas.drawRect(mCenterRect.right - 40, mCenterRect.top, mCenterRect.right, mCenterRect.top + 10, mCornerPaint);//右上角
            canvas.drawRect(mCenterRect.left, mCenterRect.top, mCenterRect.left + 10, mCenterRect.top + 40, mCornerPaint);//左上角
            canvas.drawRect(mCenterRect.right - 10, mCenterRect.top, mCenterRect.right, mCenterRect.top + 40, mCornerPaint);//右上角

            canvas.drawRect(mCenterRect.left, mCenterRect.bottom - 10, mCenterRect.left + 40, mCenterRect.bottom, mCornerPaint);//左下角
            canvas.drawRect(mCenterRect.right - 40, mCenterRect.bottom - 10, mCenterRect.right, mCenterRect.bottom, mCornerPaint);//右下角
            canvas.drawRect(mCenterRect.left, mCenterRect.bottom - 40, mCenterRect.left + 10, mCenterRect.bottom, mCornerPaint);//左下角
            canvas.drawRect(mCenterRect.right - 10, mCenterRect.bottom - 40, mCenterRect.right, mCenterRect.bottom, mCornerPaint);//右下角
        }
    }
}
