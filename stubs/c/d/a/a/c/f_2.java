// Replacement for MPAndroidChart XAxis (called as c.d.a.a.c.f_2): where and how the line chart draws its x labels and vertical grid lines.
package c.d.a.a.c;

public class f_2 {
    /** XAxisPosition */
    public enum a_2 {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private a_2 position = a_2.TOP;
    private float textSize = 10f;
    private int textColor = 0xFF000000;
    private boolean avoidFirstLastClipping;
    private boolean drawGridLines = true;
    private float xOffset = 5f;
    private float yOffset = 5f;

    /** setPosition */
    public void a(a_2 position) {
        this.position = position;
    }

    /** setTextSize, in dp */
    public void a(float size) {
        textSize = size;
    }

    /** setTextColor */
    public void a(int color) {
        textColor = color;
    }

    /** setAvoidFirstLastClipping */
    public void b(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    /** setDrawGridLines */
    public void c(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setYOffset, in dp */
    public void c(float offset) {
        yOffset = offset;
    }

    /** setXOffset, in dp */
    public void b(float offset) {
        xOffset = offset;
    }

    /** getXOffset */
    public float i() {
        return xOffset;
    }

    public a_2 getPosition() { return position; }
    public float getTextSize() { return textSize; }
    public int getTextColor() { return textColor; }
    public boolean isAvoidFirstLastClipping() { return avoidFirstLastClipping; }
    public boolean isDrawGridLines() { return drawGridLines; }
    public float getYOffset() { return yOffset; }
}
