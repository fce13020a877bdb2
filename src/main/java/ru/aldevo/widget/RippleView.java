/*
 * Draws one filled, anti-aliased circle whose centre and radius live in fields and whose colour
 * lives in the paint. Every setter calls invalidate, so the next onDraw repaints with the new
 * values. RADIUS and FILL_COLOR let property animators such as ObjectAnimator set these values on
 * each frame.
 */
package ru.aldevo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Property;
import android.view.View;

/**
 * Draws one filled circle around (centerX, centerY). RADIUS and FILL_COLOR let an animator grow
 * and fade it; setRippleSize sets the full radius the ripple grows to.
 */
public class RippleView extends View {

    /**
     * Lets an animator reach the private setRadius; get gives the current value, so an animation
     * can start from it.
     */
    public static final Property<RippleView, Float> RADIUS = new Property<RippleView, Float>(Float.class, "radius") {
        @Override
        public Float get(RippleView view) {
            return view.getRadius();
        }

        @Override
        public void set(RippleView view, Float value) {
            view.setRadius(value);
        }
    };

    public static final Property<RippleView, Integer> FILL_COLOR = new Property<RippleView, Integer>(Integer.class, "fillColor") {
        @Override
        public Integer get(RippleView view) {
            return view.getFillColor();
        }

        @Override
        public void set(RippleView view, Integer value) {
            view.setFillColor(value);
        }
    };

    /**
     * The paint's colour is the fill colour; until setFillColor runs it is Paint's default opaque
     * black.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0, so nothing visible is drawn before a radius is set.
     */
    private float radius;
    private float centerX;
    private float centerY;

    public RippleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public float getRadius() {
        return radius;
    }

    private void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public int getFillColor() {
        return paint.getColor();
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    // The ripple reaches out to the given size (in px) from its centre
    public void setRippleSize(int size) {
        setRadius(size);
    }

    public void setCenterX(float x) {
        centerX = x;
        invalidate();
    }

    public void setCenterY(float y) {
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
