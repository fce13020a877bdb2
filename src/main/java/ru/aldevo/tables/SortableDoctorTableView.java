/*
 * Configures a sortable table of DoctorRow items with a fixed four-column header, alternating row
 * colours and bright sort arrows. All setup happens in the three-argument constructor, and the
 * shorter constructors forward to it with a null attribute set and zero style.
 */
package ru.aldevo.tables;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowColorizers;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.DoctorRow;

public class SortableDoctorTableView extends SortableTableView<DoctorRow> {

    public SortableDoctorTableView(Context context) {
        this(context, null);
    }

    public SortableDoctorTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableDoctorTableView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);

        // Header titles bind to columns by position, indices 0 to 3 in the order given.
        SimpleTableHeaderAdapter header = new SimpleTableHeaderAdapter(context, "Возраст", "Наименование", "План", "Факт");
        header.setTextColor(context.getResources().getColor(R.color.table_header_text));
        header.setTextSize(12);
        header.setTypeface(Typeface.BOLD_ITALIC);
        setHeaderAdapter(header);
        // Even and odd data rows take the two table colours in turn.
        setDataRowColorizer(TableDataRowColorizers.alternatingRows(
                context.getResources().getColor(R.color.table_data_row_even),
                context.getResources().getColor(R.color.table_data_row_odd)
        ));
        setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

        // Weights are relative shares, so column 1 at weight 2 gets twice the width share of
        // column 0 at weight 1.
        setColumnWeight(0, 1);
        setColumnWeight(1, 2);
        setColumnWeight(2, 1);
        setColumnWeight(2, 1);
    }

}
