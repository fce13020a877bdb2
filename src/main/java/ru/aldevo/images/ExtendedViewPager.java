/*
 * A ViewPager whose child-scroll check defers to ZoomImageView, so a zoomed image can pan
 * horizontally before a swipe changes the page.
 */
package ru.aldevo.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x,
                                int y) {
        // Other views keep ViewPager's default check. dx is negated before being passed to the
        // zoom view.
        if (v instanceof ZoomImageView) {
            ZoomImageView zoomImageView = (ZoomImageView) v;
            return zoomImageView.canScrollHorizontallyBy(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
