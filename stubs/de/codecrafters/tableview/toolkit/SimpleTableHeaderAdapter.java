// Replacement for SimpleTableHeaderAdapter (de.codecrafters.tableview.toolkit): header cells as TextViews from the given titles, with a text colour, size and typeface style.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The library's SimpleTableHeaderAdapter extends TableHeaderAdapter, but this stub extends
 * nothing, and SortableTableView calls its getHeaderView directly.
 */
public class SimpleTableHeaderAdapter {
    private final Context context;
    private final String[] headers;
    private int textColor = 0xFF000000;
    private int textSize = 18;
    private int typeface = Typeface.BOLD;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        this.context = context;
        this.headers = headers;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** In sp. */
    public void setTextSize(int size) {
        textSize = size;
    }

    /** A Typeface style. */
    public void setTypeface(int style) {
        typeface = style;
    }

    public int getColumnCount() {
        return headers.length;
    }

    public View getHeaderView(int columnIndex, ViewGroup parent) {
        TextView view = new TextView(context);
        if (columnIndex < headers.length) view.setText(headers[columnIndex]);
        view.setPadding(20, 30, 20, 30);
        view.setTypeface(view.getTypeface(), typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setTextColor(textColor);
        view.setSingleLine(false);
        return view;
    }
}
