// Replacement for MPAndroidChart YAxis (called as c.d.a.a.c.g_2): where and how the line chart draws its y labels and horizontal grid lines.
package c.d.a.a.c;

public class g_2 {
    /** AxisDependency */
    public enum a_2 {
        LEFT, RIGHT
    }

    /** YAxisLabelPosition */
    public enum b_2 {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private b_2 position = b_2.OUTSIDE_CHART;
    private int textColor = 0xFF000000;
    private boolean drawGridLines = true;

    /** setPosition */
    public void a(b_2 position) {
        this.position = position;
    }

    /** setTextColor */
    public void a(int color) {
        textColor = color;
    }

    /** setDrawGridLines */
    public void c(boolean enabled) {
        drawGridLines = enabled;
    }

    public b_2 getPosition() { return position; }
    public int getTextColor() { return textColor; }
    public boolean isDrawGridLines() { return drawGridLines; }
}
