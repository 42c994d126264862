/*
 * Draws an animated check mark. startAnim drives mProgress from 0 to 2 over 600 ms and redraws on
 * each step. onDraw sweeps a circle during the first half and traces the hook during the second,
 * and the listener from setOnFinish runs when the animation ends. Before startAnim, mProgress is
 * 0, so no visible stroke is drawn.
 */
package cn.talreno.tsignlivenesssdkbase.util.customer_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 打钩动画: 先画圆, 再画钩, 画完后回调 OnFinishListener.onFinish()
 */
public class DrawHookView extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    private static final long DURATION = 600;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Path mHook = new Path();
    private final Path mPart = new Path();
    private OnFinishListener mOnFinishListener;
    private ValueAnimator mAnimator;
    /** 0..1 画圆, 1..2 画钩 */
    private float mProgress;

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the screen density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0x43, 0xa0, 0x47));
    }

    public void setOnFinish(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public void startAnim() {
        if (mAnimator != null) {
            // Listeners are removed first because cancel still calls onAnimationEnd, which would
            // fire onFinish for the animation being replaced.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 2f).setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float w = getWidth();
        float h = getHeight();
        // Insetting by the stroke width keeps the stroke, which is centred on the path, inside the
        // view's bounds.
        mBounds.set(inset, inset, w - inset, h - inset);
        // The arc starts at the top and sweeps clockwise. Progress 0.5 gives 180 degrees, and any
        // progress from 1 upward gives the full circle.
        canvas.drawArc(mBounds, -90, 360 * Math.min(mProgress, 1f), false, mPaint);
        if (mProgress > 1f) {
            mHook.reset();
            // The hook's points are fractions of the view size, so the hook scales with the view.
            mHook.moveTo(w * 0.28f, h * 0.52f);
            mHook.lineTo(w * 0.45f, h * 0.68f);
            mHook.lineTo(w * 0.74f, h * 0.36f);
            PathMeasure measure = new PathMeasure(mHook, false);
            mPart.reset();
            // Only the first (progress - 1) share of the hook's length is drawn; at progress 1.5,
            // half the hook is shown.
            measure.getSegment(0, measure.getLength() * (mProgress - 1f), mPart, true);
            canvas.drawPath(mPart, mPaint);
        }
    }
}
