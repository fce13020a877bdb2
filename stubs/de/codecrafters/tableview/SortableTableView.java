// Replacement for SortableTableView (de.codecrafters.tableview): a vertical view with a header row from its header adapter and a scrolling list of data rows from its data adapter, cells laid out by column weight.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SortableTableView<T> extends LinearLayout {
    private final LinearLayout headerRow;
    private final ListView dataList;
    private final int[] weights = new int[16];
    private int weightedColumns;
    private de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableDataRowColorizer colorizer;
    private SortStateViewProvider sortStateViewProvider;

    public SortableTableView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        setOrientation(VERTICAL);
        java.util.Arrays.fill(weights, 1);
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dataList = new ListView(context);
        addView(dataList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setColumnWeight(int column, int weight) {
        weights[column] = weight;
        weightedColumns = Math.max(weightedColumns, column + 1);
        refresh();
    }

    public void setHeaderAdapter(de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter adapter) {
        headerAdapter = adapter;
        refresh();
    }

    public void setDataRowColorizer(TableDataRowColorizer colorizer) {
        this.colorizer = colorizer;
        refresh();
    }

    public void setHeaderSortStateViewProvider(SortStateViewProvider provider) {
        // No column of these tables gets a comparator, so no header shows a sort state.
        sortStateViewProvider = provider;
    }

    public void setDataAdapter(TableDataAdapter<T> adapter) {
        dataAdapter = adapter;
        refresh();
        dataList.setAdapter(adapter);
    }

    int getColumnCount() {
        int count = weightedColumns;
        if (headerAdapter != null) count = Math.max(count, headerAdapter.getColumnCount());
        return count;
    }

    int getColumnWeight(int column) {
        return weights[column];
    }

    TableDataRowColorizer getColorizer() {
        return colorizer;
    }

    private void refresh() {
        headerRow.removeAllViews();
        int count = getColumnCount();
        if (headerAdapter != null) {
            for (int col = 0; col < count; col++) {
                View cell = headerAdapter.getHeaderView(col, headerRow);
                headerRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[col]));
            }
        }
        if (dataAdapter != null) {
            dataAdapter.table = this;
            dataAdapter.notifyDataSetChanged();
        }
    }

    /** Gives the background colour of a data row. */
    public interface TableDataRowColorizer {
        int getRowColor(int rowIndex);
    }

    /** Gives the drawable shown in a sortable header for its sort state (0 none, 1 ascending, 2 descending). */
    public interface SortStateViewProvider {
        int getSortStateViewResource(int state);
    }
}
