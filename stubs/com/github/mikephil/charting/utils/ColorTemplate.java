// Replacement for MPAndroidChart ColorTemplate: the library's preset colour lists and its holo blue.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Holds only two of MPAndroidChart's preset lists plus getHoloBlue, with the library's colour
 * values.
 */
public final class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120),
            Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)
    };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
