/*
 * Supplies the cells of a three-column norm table for the de.codecrafters TableView: a month or
 * age label, the normal min to max range, and the measured value. Each call builds a fresh cell
 * from the row's NormData. Text cells are plain TextViews with fixed padding and size, and the
 * norm cell is inflated from a layout.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.NormData;

public class TableAdapter extends de.codecrafters.tableview.TableDataAdapter<NormData> {

    /**
     * Shared by all instances; it uses the default locale's grouping and decimal symbols.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    Context context;

    public TableAdapter(final Context context, final List<NormData> list) {
        super(context, list);
        this.context = context;
    }

    private String getStringByName(String str) {
        String res;
        String packageName = context.getPackageName();

        // getIdentifier returns 0 when no string resource has that name, and the name itself is
        // then shown, so a missing month7 entry displays as month7.
        int resId = getResources().getIdentifier(str, "string", packageName);

        if (resId == 0) {
            res = str;
        } else {
            res = context.getString(resId);
        }

        return res;
    }

    @Override
    public View getCellView(final int row, final int column, final ViewGroup parent) {
        final NormData item = getRowData(row);

        switch (column) {
            // месяц
            case 0:
                return createMonthCell(item);
            // Норма
            case 1:
                return createNormCell(item, parent);
            case 2: // Замеры
                return createValueCell(item);
        }

        // Columns other than 0 to 2 get no view.
        return null;
    }

    private View createNormCell(NormData item, ViewGroup parent) {
        View result = getLayoutInflater().inflate(R.layout.table_cell_norm, parent, false);

        TextView tv = (TextView) result.findViewById(R.id.rt_norm);
        tv.setText(numberFormat.format(item.getMin()) + " - " + numberFormat.format(item.getMax()));

        return result;
    }

    private View createTextCell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(20, 10, 20, 10);
        tv.setTextSize(14);

        return tv;
    }

    private View createMonthCell(NormData item) {
        // Throws NumberFormatException if the month text is not an integer.
        int month = Integer.parseInt(item.getMonth());

        String m;
        // Counts up to 12 use a named resource such as month5; larger counts are split into years
        // and months.
        if (month <= 12) {
            m = getStringByName("month" + month);
        }

        else {
            m = formatYearsMonths(month);
        }

        return createTextCell(m);
    }

    private String formatYearsMonths(int month) {
        // Integer division already drops the remainder. For 30, this gives 2 years and 6 months,
        // printed as 2, the year suffix, a space, 6 and the month suffix; for 24, the months part
        // is empty.
        int wholeYears = (int) Math.floor(month / 12);
        String years = wholeYears == 0 ? "" : Integer.toString(wholeYears)+context.getString(R.string.y);
        int restMonths = month - wholeYears * 12;
        String months = restMonths == 0 ? "" : Integer.toString(restMonths)+context.getString(R.string.m);
        return years + " " + months;
    }

    private View createValueCell(NormData item) {
        // Замеры
        String value = numberFormat.format(item.getValue());

        TextView tv = new TextView(getContext());
        tv.setText(value);
        tv.setPadding(20, 10, 20, 10);
        tv.setTextSize(14);

        // A zero value shows a dash instead of the formatted 0.
        if (item.getValue() == 0) {
            tv.setText("-");
        }

        return tv;
    }

}
