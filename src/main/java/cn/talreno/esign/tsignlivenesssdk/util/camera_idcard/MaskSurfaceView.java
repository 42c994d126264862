/*
 * Stacks a camera preview surface, a dimming mask with corner brackets and a hint label in a
 * relative layout whose height is forced to 4/3 of its width. When the preview surface changes,
 * its size is stored in this outer view and passed, with the screen size, to the CameraHelper
 * singleton to open the camera. A failure to open is reported through the optional listener, and
 * destroying the surface releases the camera. The mask view reads the mask size set by the caller
 * and the surface size from the outer fields those steps share.
 */
package cn.talreno.esign.tsignlivenesssdk.util.camera_idcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.util.ScreenUtils;

public class MaskSurfaceView extends RelativeLayout {

    private MSurfaceView surfaceView;
    private MaskView imageView;
    /**
     * Set only in surfaceChanged, so these stay 0 until the preview surface first reports its
     * size, and onDraw and getMaskSize see zeros before that.
     */
    private int width, height;
    private int maskWidth, maskHeight;
    private int screenHeight, screenWidth;
    private OnOpenCameraListener onOpenCameraListener;

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceView = new MSurfaceView(context);
        imageView = new MaskView(context);
        // The order of addView sets the stacking: preview at the bottom, mask over it, and the
        // label added last on top.
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addOtherView(context);

        // The screen size is read once at construction and passed to openCamera on every surface
        // change.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        CameraHelper.getInstance().setMaskSurfaceView(this);
    }

    private void addOtherView(Context context) {
        TextView textView = new TextView(context);
        textView.setText("请将身份证正面朝上,四角对齐,点击拍摄");
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setTextSize(16);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the label 100dp, converted to pixels, above the bottom edge.
        layoutParams.setMargins(0, 0, 0, (int) ScreenUtils.dpToPx(context, 100));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        textView.setLayoutParams(layoutParams);
        addView(textView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A zero width leaves the given height unchanged; otherwise, for example, width 1080 gives
        // height 1440. Each spec keeps its original mode.
        if (w != 0) {
            h = (int) (w * 4f / 3);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * Only stores the values and does not invalidate, so the mask changes on the next draw pass.
     */
    public void setMaskSize(Integer maskWidth, Integer maskHeight) {
        this.maskHeight = maskHeight;
        this.maskWidth = maskWidth;
    }

    /**
     * Returns a new array of {maskWidth, maskHeight, width, height} with the values read at the
     * moment of the call.
     */
    public int[] getMaskSize() {
        return new MaskSize().size;
    }

    public void setOnOpenCameraListener(OnOpenCameraListener onOpenCameraListener) {
        this.onOpenCameraListener = onOpenCameraListener;
    }

    public int getCornerColor() {
        return imageView.getCornerColor();
    }

    public void setCornerColor(int cornerColor) {
        imageView.setCornerColor(cornerColor);
    }

    public interface OnOpenCameraListener {
        void onOpenCameraError();
    }

    private class MaskSize {
        private int[] size;

        public MaskSize() {
            size = new int[]{maskWidth, maskHeight, width, height};
        }
    }

    private class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder holder;

        public MSurfaceView(Context context) {
            super(context);
            holder = getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Stored before openCamera so that the mask's onDraw and getMaskSize use the surface's
            // real size.
            MaskSurfaceView.this.width = width;
            MaskSurfaceView.this.height = height;
            try {
                CameraHelper.getInstance()
                        .openCamera(holder, format, MaskSurfaceView.this.width, MaskSurfaceView.this.height,
                                screenWidth, screenHeight);
            } catch (Exception e) {
                if (onOpenCameraListener != null) {
                    onOpenCameraListener.onOpenCameraError();
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraHelper.getInstance().releaseCamera();
        }
    }

    private class MaskView extends View {

        private Paint rectPaint;
        private Paint linePaint;
        /**
         * Holds a color resource id, not a color value; setLinePaint resolves it through resources
         * and falls back to the red resource if the lookup throws.
         */
        private int cornerColor = R.color.tsign_tv_main_red;

        public MaskView(Context context) {
            super(context);
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(Color.GRAY);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setAlpha(200);
            setLinePaint();
        }

        private void setLinePaint() {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            try {
                linePaint.setColor(getResources().getColor(cornerColor));
            } catch (Exception e) {
                linePaint.setColor(getResources().getColor(R.color.tsign_tv_main_red));
            }
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setAlpha(255);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Draws only when at least one mask dimension is nonzero and neither matches the
            // surface dimension; otherwise nothing is drawn, not even by super.onDraw.
            if ((maskHeight != 0 || maskWidth != 0)
                    && maskHeight != height && maskWidth != width) {

                int line = 70;
                int linew = 10;

                // Example: surface 1080x1440 and mask 900x600 give hY 420 and hX 90; abs keeps the
                // margins positive if the mask is larger than the surface.
                int hY = Math.abs((height - maskHeight) / 2);
                int hX = Math.abs((width - maskWidth) / 2);

                // Four gray bands frame the hole: a full-width top band, a right column, a
                // full-width bottom band and a left column that reaches one pixel past the mask
                // bottom.
                canvas.drawRect(0, 0, width, hY, rectPaint);
                canvas.drawRect(width - hX, hY, width, height - hY, rectPaint);
                canvas.drawRect(0, height - hY, width, height, rectPaint);
                canvas.drawRect(0, hY, hX, hY + maskHeight + 1, rectPaint);

                // Each corner is an L of two bars, 70 long and 10 thick, drawn inside the mask
                // edges in the order top-left, top-right, bottom-left, bottom-right.
                canvas.drawRect(hX, hY, hX + line, hY + linew, linePaint);
                canvas.drawRect(hX, hY, hX + linew, hY + line, linePaint);

                canvas.drawRect(maskWidth + hX - line, hY, maskWidth + hX, hY + linew, linePaint);
                canvas.drawRect(maskWidth + hX - linew, hY, maskWidth + hX, hY + line, linePaint);

                canvas.drawRect(hX, maskHeight + hY - line, hX + linew, maskHeight + hY, linePaint);
                canvas.drawRect(hX, maskHeight + hY - linew, hX + line, maskHeight + hY, linePaint);

                canvas.drawRect(maskWidth + hX - line, maskHeight + hY - linew, maskWidth + hX, maskHeight + hY, linePaint);
                canvas.drawRect(maskWidth + hX - linew, maskHeight + hY - line, maskWidth + hX, maskHeight + hY, linePaint);

                super.onDraw(canvas);
            }
        }

        public int getCornerColor() {
            return cornerColor;
        }

        /**
         * Rebuilds the line paint and invalidates, so the brackets redraw in the new color; the
         * argument is used as a color resource id.
         */
        public void setCornerColor(int cornerColor) {
            this.cornerColor = cornerColor;
            setLinePaint();
            invalidate();
        }
    }
}
