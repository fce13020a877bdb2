// Replacement for MPAndroidChart YAxis: where and how the line chart draws its y labels and horizontal grid lines.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int textColor = 0xFF000000;
    private boolean drawGridLines = true;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public YAxisLabelPosition getPosition() { return position; }
    public int getTextColor() { return textColor; }
    public boolean isDrawGridLines() { return drawGridLines; }
}
