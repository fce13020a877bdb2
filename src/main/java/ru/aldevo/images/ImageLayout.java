/*
 * Treats its background drawable as a picture kept out of the normal View background. It sizes
 * itself to the picture's proportion when one side is not fixed, and computes one scale and
 * centring offset. That scale and offset are used to draw the picture and to size and place
 * children given in picture pixels. onMeasure and onLayout both call computeScale, so scale and
 * offsets match the current size before children are measured or placed, and onDraw reuses them.
 * The picture size comes from il_imageWidth/il_imageHeight when positive, otherwise from the
 * drawable's intrinsic size. Child params that are not ImageLayoutParams are converted by the
 * generate methods.
 */
package ru.aldevo.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.aldevo.aldevo.R;

/**
 * A ViewGroup that draws its background image scaled to fit the view (kept in proportion and
 * centred) and places each child in the pixel coordinates of that image. A child's
 * ImageLayoutParams give its left/top or its centre, and a positive width/height, in image
 * pixels (attributes app:il_left, il_top, il_centerX, il_centerY, il_width, il_height, or the
 * public fields followed by updateViewLayout).
 */
public class ImageLayout extends ViewGroup {
    /**
     * Must stay without an initializer: View's constructor already calls setBackground for
     * android:background before field initializers run, and an initializer would clear that image.
     */
    private Drawable image;
    /**
     * Declared picture width from il_imageWidth, 0 when not given; a positive value overrides the
     * drawable's intrinsic width.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Set by computeScale: an image pixel x maps to view x = offsetX + x * scale, and likewise for
     * y.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public ImageLayout(Context context) {
        this(context, null);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageLayout);
        imageWidth = a.getInt(R.styleable.ImageLayout_il_imageWidth, 0);
        imageHeight = a.getInt(R.styleable.ImageLayout_il_imageHeight, 0);
        a.recycle();
        // The background (taken by the setBackground overrides, also from android:background) is
        // drawn fitted in onDraw instead of stretched over the view.
        setWillNotDraw(false);
    }

    @Override
    public void setBackground(Drawable background) {
        setImage(background);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        setImage(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // resid 0 clears the image.
        setImage(resid == 0 ? null : getContext().getResources().getDrawable(resid));
    }

    private void setImage(Drawable drawable) {
        image = drawable;
        // Clearing the View's own background stops it also being drawn stretched; requestLayout
        // follows because the image size drives measuring.
        super.setBackgroundDrawable(null);
        requestLayout();
        invalidate();
    }

    private int imageWidth() {
        if (imageWidth > 0) return imageWidth;
        // Drawables without an intrinsic size report -1, which becomes 0; a size of 0 turns off
        // proportional measuring and scaling.
        return image != null ? Math.max(image.getIntrinsicWidth(), 0) : 0;
    }

    private int imageHeight() {
        if (imageHeight > 0) return imageHeight;
        return image != null ? Math.max(image.getIntrinsicHeight(), 0) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iw = imageWidth(), ih = imageHeight();
        int wMode = MeasureSpec.getMode(widthMeasureSpec), hMode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        if (iw > 0 && ih > 0) {
            // An open side takes the image's proportion to the other side.
            if (wMode != MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
                // For example, exact height 600 with a 400x300 image and width AT_MOST 1000 gives
                // w = min(1000, 600*400/300) = 800. Integer division truncates.
                w = wMode == MeasureSpec.AT_MOST ? Math.min(w, h * iw / ih) : h * iw / ih;
            } else if (hMode != MeasureSpec.EXACTLY) {
                if (wMode == MeasureSpec.UNSPECIFIED) w = iw;
                // Reached when the height is open. An UNSPECIFIED width first takes the image
                // width. For example, exact width 1080, height AT_MOST 2000 and a 400x300 image
                // give h = min(2000, 1080*300/400) = 810.
                h = hMode == MeasureSpec.AT_MOST ? Math.min(h, w * ih / iw) : w * ih / iw;
            }
        }
        // The minimum width and height still apply after proportional sizing.
        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());
        setMeasuredDimension(w, h);
        // Computed before the children are measured, because childSpec scales positive sizes by
        // it.
        computeScale(w, h);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            ImageLayoutParams lp = (ImageLayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, w), childSpec(lp.height, h));
        }
    }

    private int childSpec(int size, int parentSize) {
        // A positive size is in image pixels: with scale 2, a width of 50 becomes exactly 100.
        // MATCH_PARENT takes the whole view, and anything else, such as WRAP_CONTENT or 0, gets at
        // most the view size.
        if (size > 0) return MeasureSpec.makeMeasureSpec(Math.round(size * scale), MeasureSpec.EXACTLY);
        if (size == LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }

    private void computeScale(int w, int h) {
        int iw = imageWidth(), ih = imageHeight();
        if (iw <= 0 || ih <= 0) {
            scale = 1f;
            offsetX = 0;
            offsetY = 0;
            return;
        }
        // The smaller ratio keeps the whole picture inside the view; the spare space on the other
        // axis is split evenly. For example, a 1000x600 view with a 400x300 image gives scale
        // min(2.5, 2) = 2, a drawn size of 800x600, offsetX 100 and offsetY 0.
        scale = Math.min(w / (float) iw, h / (float) ih);
        offsetX = (w - iw * scale) / 2f;
        offsetY = (h - ih * scale) / 2f;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the final bounds, which can differ from the sizes given to onMeasure.
        computeScale(r - l, b - t);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            ImageLayoutParams lp = (ImageLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // A set centre wins over left/top; when neither is set the child sits at the image
            // edge (0). With scale 2 and offsetX 100, centerX 200 and a 60 px wide child give left
            // = 100 + 400 - 30 = 470.
            int left = lp.centerX != ImageLayoutParams.UNSET
                    ? Math.round(offsetX + lp.centerX * scale - cw / 2f)
                    : Math.round(offsetX + (lp.left != ImageLayoutParams.UNSET ? lp.left : 0) * scale);
            int top = lp.centerY != ImageLayoutParams.UNSET
                    ? Math.round(offsetY + lp.centerY * scale - ch / 2f)
                    : Math.round(offsetY + (lp.top != ImageLayoutParams.UNSET ? lp.top : 0) * scale);
            child.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn here, before ViewGroup draws the children, so children appear over the picture.
        if (image != null) {
            int iw = imageWidth(), ih = imageHeight();
            if (iw > 0 && ih > 0) {
                image.setBounds(Math.round(offsetX), Math.round(offsetY),
                        Math.round(offsetX + iw * scale), Math.round(offsetY + ih * scale));
            } else {
                // Without a known image size, the drawable simply fills the view.
                image.setBounds(0, 0, getWidth(), getHeight());
            }
            image.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params makes ViewGroup pass them through
        // generateLayoutParams(LayoutParams) when a child is added.
        return p instanceof ImageLayoutParams;
    }

    @Override
    protected ImageLayoutParams generateDefaultLayoutParams() {
        return new ImageLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ImageLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ImageLayoutParams(getContext(), attrs);
    }

    @Override
    protected ImageLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over; the position fields start UNSET.
        return new ImageLayoutParams(p.width, p.height);
    }

    /**
     * A child's place in image pixels: left/top, or centerX/centerY when set (UNSET otherwise), and
     * a positive width/height in image pixels (WRAP_CONTENT and MATCH_PARENT keep their meaning).
     */
    public static class ImageLayoutParams extends ViewGroup.LayoutParams {
        /**
         * Integer.MIN_VALUE marks "not set", so 0 and negative positions remain usable.
         */
        public static final int UNSET = Integer.MIN_VALUE;

        public int left = UNSET;
        public int top = UNSET;
        public int centerX = UNSET;
        public int centerY = UNSET;

        public ImageLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Sets a left/top position; the centre stays UNSET.
         */
        public ImageLayoutParams(int width, int height, int left, int top) {
            super(width, height);
            this.left = left;
            this.top = top;
        }

        public ImageLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageLayout_Layout);
            left = a.getInt(R.styleable.ImageLayout_Layout_il_left, UNSET);
            top = a.getInt(R.styleable.ImageLayout_Layout_il_top, UNSET);
            centerX = a.getInt(R.styleable.ImageLayout_Layout_il_centerX, UNSET);
            centerY = a.getInt(R.styleable.ImageLayout_Layout_il_centerY, UNSET);
            // il_width/il_height replace layout_width/layout_height when given; otherwise the
            // layout_ values are kept.
            width = a.getInt(R.styleable.ImageLayout_Layout_il_width, width);
            height = a.getInt(R.styleable.ImageLayout_Layout_il_height, height);
            a.recycle();
        }
    }
}
