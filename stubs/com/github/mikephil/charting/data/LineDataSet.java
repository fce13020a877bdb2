// Replacement for MPAndroidChart v2 LineDataSet: the entries of one line with its colours, width, fill and curve options.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain fields with the library's default colours, fill alpha, highlight colour and circle hole,
 * but the line width starts at 1 here instead of the library's 2.5.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private boolean leftAxis = true;
    private int color = 0xFF8CEAFF;
    private int circleColor = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private boolean drawCubic;
    private boolean drawFilled;
    private int fillAlpha = 85;
    private int fillColor = 0xFF8CEAFF;
    private int highLightColor = 0xFFFFBB73;
    private boolean drawCircleHole = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        leftAxis = dependency == YAxis.AxisDependency.LEFT;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /** In dp (0.2 to 10). */
    public void setLineWidth(float width) {
        // Clamped to 0.2 to 10 as in MPAndroidChart, but kept in dp, where the library converts it
        // to pixels.
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    @Override public List<Entry> getEntries() { return entries; }
    @Override public String getLabel() { return label; }
    @Override public boolean isLeftAxis() { return leftAxis; }
    @Override public int getColor() { return color; }
    @Override public int getCircleColor() { return circleColor; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public boolean isDrawCubic() { return drawCubic; }
    @Override public boolean isDrawFilled() { return drawFilled; }
    @Override public int getFillAlpha() { return fillAlpha; }
    @Override public int getFillColor() { return fillColor; }
    @Override public int getHighLightColor() { return highLightColor; }
    @Override public boolean isDrawCircleHole() { return drawCircleHole; }
}
