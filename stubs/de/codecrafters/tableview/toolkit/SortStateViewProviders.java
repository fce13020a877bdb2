// Replacement for SortStateViewProviders (de.codecrafters.tableview.toolkit): the arrows a sortable header column shows for its sort state.
package de.codecrafters.tableview.toolkit;

import de.codecrafters.tableview.SortableTableView;

public final class SortStateViewProviders {
    private SortStateViewProviders() {
    }

    /** The framework's arrow icons; no arrow when unsorted. */
    public static SortableTableView.SortStateViewProvider brightArrows() {
        return new SortableTableView.SortStateViewProvider() {
            @Override
            public int getSortStateViewResource(int state) {
                if (state == 1) return android.R.drawable.arrow_up_float;
                if (state == 2) return android.R.drawable.arrow_down_float;
                return 0;
            }
        };
    }
}
