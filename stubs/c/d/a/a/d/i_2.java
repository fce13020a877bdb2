// Replacement for MPAndroidChart v2 LineData (called as c.d.a.a.d.i_2): the x labels and the line data sets of a line chart.
package c.d.a.a.d;

import java.util.List;

public class i_2 extends f_2<c.d.a.a.g.b.e_2> {
    public i_2(List<String> xVals, List<c.d.a.a.g.b.e_2> dataSets) {
        super(xVals, dataSets);
    }
}
