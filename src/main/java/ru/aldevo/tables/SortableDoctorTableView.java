package ru.aldevo.tables;

import android.content.Context;
import android.util.AttributeSet;

import d.a.a.i_2;
import d.a.a.r.a_2;
import d.a.a.r.b_2;
import d.a.a.r.c_2;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.DoctorRow;

public class SortableDoctorTableView extends i_2<DoctorRow> {

    /**
     * Both shorter constructors chain to the three-argument one, so all setup happens there.
     */
    public SortableDoctorTableView(Context context) {
        this(context, null);
    }

    public SortableDoctorTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableDoctorTableView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);

        // Header titles are fixed here in Russian, not read from resources.
        a_2 header = new a_2(context, "Возраст", "Наименование", "План", "Факт");
        header.c(context.getResources().getColor(R.color.table_header_text));
        header.d(12);
        header.b(3);
        setHeaderAdapter(header);
        // Data rows alternate between the even and odd colors.
        setDataRowColorizer(c_2.a(
                context.getResources().getColor(R.color.table_data_row_even),
                context.getResources().getColor(R.color.table_data_row_odd)
        ));
        setHeaderSortStateViewProvider(b_2.a());

        a(0, 1);
        a(1, 2);
        a(2, 1);
        a(2, 1);
    }

}
