// Replacement for MPAndroidChart v2 LineDataSet (called as c.d.a.a.d.j_2): the entries of one line with its colours, width, fill and curve options.
package c.d.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class j_2 implements c.d.a.a.g.b.e_2 {
    private final List<h_2> entries;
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

    public j_2(List<h_2> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<h_2>();
        this.label = label;
    }

    /** setAxisDependency */
    public void a(c.d.a.a.c.g_2.a_2 dependency) {
        leftAxis = dependency == c.d.a.a.c.g_2.a_2.LEFT;
    }

    /** setColor */
    public void g(int color) {
        this.color = color;
    }

    /** setCircleColor */
    public void h(int color) {
        circleColor = color;
    }

    /** setLineWidth, in dp (0.2 to 10) */
    public void b(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    /** setDrawCubic */
    public void c(boolean enabled) {
        drawCubic = enabled;
    }

    /** setDrawFilled */
    public void a(boolean enabled) {
        drawFilled = enabled;
    }

    /** setFillAlpha */
    public void j(int alpha) {
        fillAlpha = alpha;
    }

    /** setFillColor */
    public void k(int color) {
        fillColor = color;
    }

    /** setHighLightColor */
    public void i(int color) {
        highLightColor = color;
    }

    /** setDrawCircleHole */
    public void b(boolean enabled) {
        drawCircleHole = enabled;
    }

    @Override public List<h_2> getEntries() { return entries; }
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
