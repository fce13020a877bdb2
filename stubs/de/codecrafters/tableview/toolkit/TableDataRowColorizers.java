// Replacement for TableDataRowColorizers (de.codecrafters.tableview.toolkit): alternating background colours for the data rows.
package de.codecrafters.tableview.toolkit;

import de.codecrafters.tableview.SortableTableView;

public final class TableDataRowColorizers {
    private TableDataRowColorizers() {
    }

    public static SortableTableView.TableDataRowColorizer alternatingRows(final int evenColor, final int oddColor) {
        return new SortableTableView.TableDataRowColorizer() {
            @Override
            public int getRowColor(int rowIndex) {
                return rowIndex % 2 == 0 ? evenColor : oddColor;
            }
        };
    }
}
