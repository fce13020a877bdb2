package ru.aldevo.tables;

import android.content.Context;
import android.util.AttributeSet;

import d.a.a.i_2;
import d.a.a.r.b_2;
import d.a.a.r.c_2;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.NormData;

public class SortableRateTableView extends i_2<NormData> {

    /**
     * Both shorter constructors chain to the three-argument one. No header adapter is set in this
     * view.
     */
    public SortableRateTableView(Context context) {
        this(context, null);
    }

    public SortableRateTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableRateTableView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);

        setDataRowColorizer(c_2.a(
                context.getResources().getColor(R.color.table_data_row_even),
                context.getResources().getColor(R.color.table_data_row_odd)
        ));
        setHeaderSortStateViewProvider(b_2.a());

        a(0, 3);
        a(1, 2);
        a(2, 3);
    }

}
