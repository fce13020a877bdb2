// Replacement for TableDataAdapter (de.codecrafters.tableview, called as d.a.a.k_2): an ArrayAdapter whose row view is built from one cell view per column, given by the subclass.
package d.a.a;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public abstract class k_2<T> extends android.widget.ArrayAdapter<T> {
    i_2<T> table;

    public k_2(Context context, List<T> data) {
        super(context, 0, data);
    }

    /** getCellView: the view of one cell, or null for an empty cell. */
    public abstract View a(int rowIndex, int columnIndex, ViewGroup parentView);

    /** getRowData */
    public T a(int rowIndex) {
        return getItem(rowIndex);
    }

    /** getLayoutInflater */
    public LayoutInflater c() {
        return LayoutInflater.from(getContext());
    }

    /** getResources */
    public Resources d() {
        return getContext().getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int count = table != null ? table.getColumnCount() : 0;
        for (int col = 0; col < count; col++) {
            View cell = a(position, col, row);
            if (cell == null) cell = new View(getContext());
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, table.getColumnWeight(col)));
        }
        if (table != null && table.getColorizer() != null) {
            row.setBackgroundColor(table.getColorizer().getRowColor(position));
        }
        return row;
    }
}
