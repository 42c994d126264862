/*
 * Stand-in for the YiTu liveness SDK's CircularCountDownProgressBar (the SDK is not served): a ring
 * whose arc shows the part of the action's time that is left, with the seconds left in its middle.
 */
package com.oliveapp.face.livenessdetectionviewsdk.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularCountDownProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mRemainMillisecond;
    private int mTotalMillisecond = 1;

    public CircularCountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Both in milliseconds. */
    public void setRemainTimeSecond(int remainMillisecond, int totalMillisecond) {
        mRemainMillisecond = Math.max(0, Math.min(remainMillisecond, totalMillisecond));
        mTotalMillisecond = Math.max(1, totalMillisecond);
        postInvalidate();
    }

    public void destory() {
        // The ring runs no timer or animation of its own; nothing to stop.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mRingPaint.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mRingPaint);
        canvas.drawArc(mBounds, -90, 360f * mRemainMillisecond / mTotalMillisecond, false, mArcPaint);
        canvas.drawText(String.valueOf((mRemainMillisecond + 999) / 1000), getWidth() / 2f,
                getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
