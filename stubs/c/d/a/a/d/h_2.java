// Replacement for MPAndroidChart v2 Entry (called as c.d.a.a.d.h_2): one value at an x index.
package c.d.a.a.d;

public class h_2 {
    private final float val;
    private final int xIndex;

    public h_2(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
