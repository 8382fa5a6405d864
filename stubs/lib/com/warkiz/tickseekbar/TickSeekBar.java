// Stand-in for the TickSeekBar library's seek bar, for display only: a grey track, the part up to
// the progress (0-100) in the progress track colour, and the thumb drawable centred on that point.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TickSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private Drawable thumb;
    private float progress;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    /**
     * XML attributes go only to View, so the seek bar attributes the library reads, such as its
     * range, ticks and colours, are ignored here, and progress is fixed to 0-100.
     */
    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressTrackColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumb = drawable;
        requestLayout();
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    /**
     * The thumb's width or height: its intrinsic one, or 16dp for drawables without one.
     */
    private int thumbSide(boolean width) {
        int intrinsic = thumb == null ? -1 : width ? thumb.getIntrinsicWidth() : thumb.getIntrinsicHeight();
        return intrinsic > 0 ? intrinsic : Math.round(16 * density);
    }

    /**
     * Height covers only the thumb and padding, because ticks and tick texts are never measured or
     * drawn in this stub.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thumbSide(false) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = thumbSide(true);
        int height = thumbSide(false);
        float start = getPaddingLeft() + width / 2f;
        float end = getWidth() - getPaddingRight() - width / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = start + (end - start) * progress / 100f;
        canvas.drawLine(start, y, end, y, trackPaint);
        canvas.drawLine(start, y, x, y, progressPaint);
        if (thumb != null) {
            int left = Math.round(x - width / 2f);
            int top = Math.round(y - height / 2f);
            thumb.setBounds(left, top, left + width, top + height);
            thumb.draw(canvas);
        } else {
            canvas.drawCircle(x, y, width / 2f, progressPaint);
        }
    }
}
