/*
 * Computes where a bitmap should be drawn inside a view of width dw and height vh, as a Rect that
 * keeps the bitmap's width-to-height ratio. getCropRect picks one of four placements by scaleType.
 * Each placement reads the bitmap's ratio and hands it to verticalRect, which spans the full
 * width, or horizontalRect, which spans the full height. The gravity given at construction then
 * positions that rect along the other axis.
 */
package ru.aldevo.images;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

class ImageCropper {
    private int scaleType;
    private int gravity;

    ImageCropper(int scaleType, int imageGravity) {

        this.scaleType = scaleType;
        this.gravity = imageGravity;
    }

    private static float getAspectRatio(Bitmap bitmap) {

        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /**
     * Height is the width divided by the ratio, and the top stays 0 unless gravity is vertical
     * center or bottom. Example: dw 100, vh 200, ratio 2 gives h 50, and centering gives t = 100 -
     * 25 = 75, so Rect(0, 75, 100, 125).
     */
    private Rect verticalRect(int dw, int vh, float vwhRatio) {

        int h = (int) (dw / vwhRatio);
        int verticalGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK);
        int t = 0;
        if (verticalGravity == Gravity.CENTER_VERTICAL) {
            t = (vh / 2) - (h / 2);
        } else if (verticalGravity == Gravity.BOTTOM) {
            t = vh - h;
        }
        return new Rect(0, t, dw, t + h);
    }

    private Rect horizontalRect(int dw, int vh, float vwhRatio) {

        // Width is the height times the ratio, and the left edge stays 0 unless gravity is
        // horizontal center or right.
        int w = (int) (vh * vwhRatio);
        int horizontalGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        int l = 0;
        if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            l = (dw / 2) - (w / 2);
        } else if (horizontalGravity == Gravity.RIGHT) {
            l = dw - w;
        }
        return new Rect(l, 0, l + w, vh);
    }

    /**
     * Uses the full-width rect when the bitmap is relatively wider than the view, and the
     * full-height rect otherwise. Example: a 100x200 view has ratio 0.5, and a 400x200 bitmap has
     * ratio 2, so verticalRect is chosen.
     */
    private Rect fillRect(Bitmap b, int dw, int vh) {

        float viewW_H_ratio = (float) dw / vh;
        float bitW_H_ratio = getAspectRatio(b);
        if (bitW_H_ratio > viewW_H_ratio) {
            return verticalRect(dw, vh, bitW_H_ratio);
        } else {
            return horizontalRect(dw, vh, bitW_H_ratio);
        }
    }

    private Rect fitRect(Bitmap b, int dw, int vh) {
        float viewW_H_ratio = (float) dw / vh;
        float bitW_H_ratio = getAspectRatio(b);
        if (bitW_H_ratio < viewW_H_ratio) {
            return verticalRect(dw, vh, bitW_H_ratio);
        } else {
            return horizontalRect(dw, vh, bitW_H_ratio);
        }
    }

    private Rect fitWidthRect(Bitmap b, int dw, int vh) {
        float bitW_H_ratio = getAspectRatio(b);
        return verticalRect(dw, vh, bitW_H_ratio);
    }

    private Rect fitHeightRect(Bitmap b, int dw, int vh) {
        float bitW_H_ratio = getAspectRatio(b);
        return horizontalRect(dw, vh, bitW_H_ratio);
    }

    /**
     * Values 0, 1 and 2 select fit-height, fit-width and fit, and any other value falls through to
     * fillRect. dh is used as the view height.
     */
    Rect getCropRect(Bitmap bitmap, int dw, int dh) {
        switch (scaleType) {
            case 0:
                return fitHeightRect(bitmap, dw, dh);
            case 1:
                return fitWidthRect(bitmap, dw, dh);
            case 2:
                return fitRect(bitmap, dw, dh);
            default:
                return fillRect(bitmap, dw, dh);
        }
    }
}
