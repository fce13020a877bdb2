// Replacement for TableDataAdapter (de.codecrafters.tableview): an ArrayAdapter whose row view is built from one cell view per column, given by the subclass.
package de.codecrafters.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public abstract class TableDataAdapter<T> extends android.widget.ArrayAdapter<T> {
    SortableTableView<T> table;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
    }

    /** The view of one cell, or null for an empty cell. */
    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int count = table != null ? table.getColumnCount() : 0;
        for (int col = 0; col < count; col++) {
            View cell = getCellView(position, col, row);
            if (cell == null) cell = new View(getContext());
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, table.getColumnWeight(col)));
        }
        if (table != null && table.getColorizer() != null) {
            row.setBackgroundColor(table.getColorizer().getRowColor(position));
        }
        return row;
    }
}
