// Replacement for SortStateViewProviders (de.codecrafters.tableview.toolkit, called as d.a.a.r.b_2): the arrows a sortable header column shows for its sort state.
package d.a.a.r;

import d.a.a.i_2;

public final class b_2 {
    private b_2() {
    }

    /** brightArrows: the framework's arrow icons; no arrow when unsorted. */
    public static i_2.SortStateViewProvider a() {
        return new i_2.SortStateViewProvider() {
            @Override
            public int getSortStateViewResource(int state) {
                if (state == 1) return android.R.drawable.arrow_up_float;
                if (state == 2) return android.R.drawable.arrow_down_float;
                return 0;
            }
        };
    }
}
