/*
 * Draws a grey full ring with a blue arc over it, covering value/max of the circle, and the
 * percentage as text in the centre. setMax and setValue store the number and call invalidate so
 * onDraw runs again. Drawing uses the largest square that fits in the view. Both setters expect
 * max to be non-zero, because onDraw divides by it.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress arc for value out of max, with the percentage in the middle.
 */
public class HoloCircleSeekBar extends View {

    private int max = 100;
    private int value = 0;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates no rectangle.
     */
    private final RectF oval = new RectF();

    public HoloCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(20);
        circlePaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(20);
        arcPaint.setColor(0xFF1E88E5);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(48);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The 20px inset matches the 20px stroke, keeping the stroke, centred on the oval's edge,
        // inside the square.
        oval.set(20, 20, size - 20, size - 20);
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise. For example, value 25 of
        // max 100 gives 360*25/100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * value / max, false, arcPaint);
        // Integer division truncates: value 1 of max 3 gives 100/3 = 33%. The +16 offset moves the
        // baseline down so the 48px text sits roughly centred.
        canvas.drawText(value * 100 / max + "%", size / 2, size / 2 + 16, textPaint);
    }
}
