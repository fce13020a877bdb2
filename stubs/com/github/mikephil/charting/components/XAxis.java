// Replacement for MPAndroidChart XAxis: where and how the line chart draws its x labels and vertical grid lines.
package com.github.mikephil.charting.components;

/**
 * Plain fields; unlike MPAndroidChart, setTextSize and the offset setters keep the dp value as
 * given, with no pixel conversion and no 6 to 24 clamp on text size.
 */
public class XAxis {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float textSize = 10f;
    private int textColor = 0xFF000000;
    private boolean avoidFirstLastClipping;
    private boolean drawGridLines = true;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** In dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /** In dp. */
    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public XAxisPosition getPosition() { return position; }
    public float getTextSize() { return textSize; }
    public int getTextColor() { return textColor; }
    public boolean isAvoidFirstLastClipping() { return avoidFirstLastClipping; }
    public boolean isDrawGridLines() { return drawGridLines; }
    public float getYOffset() { return yOffset; }
}
