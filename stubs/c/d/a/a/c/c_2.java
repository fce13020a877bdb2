// Replacement for MPAndroidChart Legend (called as c.d.a.a.c.c_2): whether the line chart draws its legend, and where.
package c.d.a.a.c;

public class c_2 {
    /** LegendPosition */
    public enum c_3 {
        RIGHT_OF_CHART, BELOW_CHART_LEFT, LEFT_OF_CHART, ABOVE_CHART_LEFT
    }

    private c_3 position = c_3.BELOW_CHART_LEFT;
    private boolean enabled = true;

    /** setPosition */
    public void a(c_3 position) {
        this.position = position;
    }

    /** setEnabled */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public c_3 getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
