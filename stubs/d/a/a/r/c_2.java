// Replacement for TableDataRowColorizers (de.codecrafters.tableview.toolkit, called as d.a.a.r.c_2): alternating background colours for the data rows.
package d.a.a.r;

import d.a.a.i_2;

public final class c_2 {
    private c_2() {
    }

    /** alternatingRows(evenColor, oddColor) */
    public static i_2.TableDataRowColorizer a(final int evenColor, final int oddColor) {
        return new i_2.TableDataRowColorizer() {
            @Override
            public int getRowColor(int rowIndex) {
                return rowIndex % 2 == 0 ? evenColor : oddColor;
            }
        };
    }
}
