// Replacement for MPAndroidChart ColorTemplate (called as c.d.a.a.j.a_2): the library's preset colour lists and its holo blue.
package c.d.a.a.j;

import android.graphics.Color;

public final class a_2 {
    /** VORDIPLOM_COLORS */
    public static final int[] a = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
    /** JOYFUL_COLORS */
    public static final int[] b = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120),
            Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)
    };

    private a_2() {
    }

    /** getHoloBlue */
    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
