// Replacement for MPAndroidChart v2 ChartData (called as c.d.a.a.d.f_2): the x labels, the data sets and the value text size.
package c.d.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class f_2<T extends c.d.a.a.g.b.e_2> {
    private final List<String> xVals;
    private final List<T> dataSets;
    private float valueTextSize = 10f;

    public f_2(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    /** setValueTextSize, in dp */
    public void a(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }
}
