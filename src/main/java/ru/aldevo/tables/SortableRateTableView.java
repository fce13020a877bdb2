/*
 * Configures a sortable table of NormData items with alternating row colours, bright sort arrows
 * and three weighted columns, and sets no header adapter. The shorter constructors forward to the
 * three-argument one with null attributes and zero style.
 */
package ru.aldevo.tables;

import android.content.Context;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;
import de.codecrafters.tableview.toolkit.TableDataRowColorizers;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.NormData;

public class SortableRateTableView extends SortableTableView<NormData> {

    public SortableRateTableView(Context context) {
        this(context, null);
    }

    public SortableRateTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableRateTableView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);

        setDataRowColorizer(TableDataRowColorizers.alternatingRows(
                context.getResources().getColor(R.color.table_data_row_even),
                context.getResources().getColor(R.color.table_data_row_odd)
        ));
        setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

        // Weights 3, 2 and 3 sum to 8, so columns 0 and 2 each get 3/8 of the width and column 1
        // gets 2/8.
        setColumnWeight(0, 3);
        setColumnWeight(1, 2);
        setColumnWeight(2, 3);
    }

}
