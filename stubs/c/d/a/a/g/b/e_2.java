// Replacement for MPAndroidChart v2 ILineDataSet (called as c.d.a.a.g.b.e_2): what the line chart reads from a data set to draw it.
package c.d.a.a.g.b;

import java.util.List;

import c.d.a.a.d.h_2;

public interface e_2 {
    List<h_2> getEntries();

    String getLabel();

    boolean isLeftAxis();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    boolean isDrawCubic();

    boolean isDrawFilled();

    int getFillAlpha();

    int getFillColor();

    int getHighLightColor();

    boolean isDrawCircleHole();
}
