/*
 * Pairs a source View with its snapshot Bitmap; the bitmap is null until set, and SlideFragment
 * fills it on first use.
 */
package ru.aldevo.intro.slide;

import android.graphics.Bitmap;
import android.view.View;

public class SlideItem {
    private Bitmap bitmap;
    private View view;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
    }

    public void setView(View v) {
        this.view = v;
    }

    public View getView() {
        return view;
    }
}
