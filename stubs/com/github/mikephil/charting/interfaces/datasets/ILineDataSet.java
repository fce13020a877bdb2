// Replacement for MPAndroidChart v2 ILineDataSet: what the line chart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    List<Entry> getEntries();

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
