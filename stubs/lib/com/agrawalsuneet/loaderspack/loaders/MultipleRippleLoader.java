// Stand-in for the loaders library's MultipleRippleLoader: a view for layouts that draws
// concentric rings in the middle of its bounds (the app only fades it in and out).
package com.agrawalsuneet.loaderspack.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MultipleRippleLoader extends View {

    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultipleRippleLoader(Context context) {
        this(context, null);
    }

    public MultipleRippleLoader(Context context, AttributeSet attrs) {
        // Layout attributes only reach the View; colours and ring settings the library reads are
        // ignored here.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStrokeWidth(radius / (RINGS * 4));
        for (int ring = 1; ring <= RINGS; ring++) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * ring / RINGS - paint.getStrokeWidth(), paint);
        }
    }
}
