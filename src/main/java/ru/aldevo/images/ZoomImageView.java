/*
 * Adds pinch, double-tap and drag zoom to an image view. Every touch passes through onTouchEvent
 * into a scale detector, a gesture detector and a one-finger pan step. All three change one shared
 * matrix and the zoom value. Each change ends in keepInView, which pulls the image back into place
 * and hands the matrix to the view. A new drawable or a new view size calls fitImage, which drops
 * the zoom back to 1 and rebuilds the matrix.
 */
package ru.aldevo.images;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView with pinch zoom, double-tap zoom and pan. At zoom 1 the image fits the view,
 * centred (ImageCropper places it); a single tap is a click. canScrollHorizontallyBy tells
 * ExtendedViewPager whether a zoomed image can still pan, so the pager turns the page only at the
 * image's edge.
 */
public class ZoomImageView extends ImageView {
    /**
     * Both limits are multiples of the fitted size, which is zoom 1.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Used only for bitmap drawables, to give the fitted rectangle in fitImage.
     */
    private final ImageCropper cropper = new ImageCropper(3, Gravity.CENTER);
    /**
     * The one transform for the drawable. Every change is followed by setImageMatrix, so the view
     * draws the updated state.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * zoomBy keeps this within 1 to MAX_ZOOM, and fitImage resets it to 1.
     */
    private float zoom = 1f;
    /**
     * Last pointer position, used to work out the drag delta for each move event.
     */
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw through the matrix set here rather than its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap fires only once a second tap has become impossible, so a
                // double tap does not also click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Dividing by zoom makes zoomBy land on the target exactly. For example, from zoom
                // 1 the factor is 2.5 and the result is 2.5. From zoom 3 the factor is 1/3 and the
                // result is 1.
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any new drawable discards the previous zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Places the image at zoom 1: fitted and centred in the view. */
    private void fitImage() {
        // ImageView's constructor sets an android:src before this class's fields exist.
        if (imageMatrix == null) return;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        zoom = 1f;
        imageMatrix.reset();
        // With nothing to measure, the identity matrix is still applied, so no earlier transform
        // lingers.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(imageMatrix);
            return;
        }
        RectF source = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF target;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            target = new RectF(cropper.getCropRect(((BitmapDrawable) d).getBitmap(), vw, vh));
        } else {
            // Fit-centre: a 200x100 drawable in a 400x400 view gives scale min(2, 4) = 2 and
            // target (0, 100, 400, 300).
            float scale = Math.min(vw / source.width(), vh / source.height());
            float w = source.width() * scale, h = source.height() * scale;
            target = new RectF((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
        }
        // FILL maps the drawable's bounds exactly onto target, so the cropper's rectangle decides
        // the fitted scale.
        imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
        setImageMatrix(imageMatrix);
    }

    /**
     * Gives the drawable's current bounds in view coordinates, by passing its intrinsic size
     * through the matrix.
     */
    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps first and then recomputes factor, so the matrix scale always matches zoom. For
        // example, zoom 3 with factor 2 gives newZoom 4 and factor 4/3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        // Scaling about the focus keeps the point under the fingers still.
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /** Centres a side smaller than the view, and keeps a larger side covering the view. */
    private void keepInView() {
        RectF rect = imageRect();
        float dx = 0, dy = 0;
        // For example, a 300-wide image at left 20 in a 400-wide view gets dx = 50 - 20 = 30,
        // which centres it.
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    /**
     * Whether the image can pan in direction dx (negative: towards its left edge, positive:
     * towards its right edge). An image at zoom 1 never pans.
     */
    public boolean canScrollHorizontallyBy(int dx) {
        if (getDrawable() == null || zoom <= 1f) return false;
        RectF rect = imageRect();
        // The one-pixel slack lets an edge within a pixel of the view's side count as reached, so
        // the pager can take the swipe.
        if (dx < 0) return rect.left < -1;
        if (dx > 0) return rect.right > getWidth() + 1;
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScrollHorizontallyBy(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is fed first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger while zoomed in and not pinching.
                if (!scaleDetector.isInProgress() && zoom > 1f && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated even when no pan happens, so a later pan starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues from the pointer that stays down: index 1 if the first pointer lifted,
                // otherwise index 0. This avoids a jump when going from two fingers to one.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
