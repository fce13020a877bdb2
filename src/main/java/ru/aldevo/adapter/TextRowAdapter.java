/*
 * Feeds DoctorRow data to a TableView: each cell is a new small TextView whose text comes from one
 * of the row's four text getters, chosen by the column index.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import ru.aldevo.model.DoctorRow;

public class TextRowAdapter extends de.codecrafters.tableview.TableDataAdapter<DoctorRow> {
	
	static {
		NumberFormat.getNumberInstance();
	}
	
	public TextRowAdapter(Context context, List<DoctorRow> rows) {
		super(context, rows);
	}
	
	private View createTextView(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		// Padding is in pixels; setTextSize with one argument uses scaled pixels.
		view.setPadding(20, 10, 20, 10);
		view.setTextSize(10);
		return view;
	}
	
	private View firstView(DoctorRow row) {
		return createTextView(row.firstText());
	}
	
	private View secondView(DoctorRow row) {
		return createTextView(row.secondText());
	}
	
	private View thirdView(DoctorRow row) {
		return createTextView(row.thirdText());
	}
	
	private View fourthView(DoctorRow row) {
		return createTextView(row.fourthText());
	}
	
	@Override
	public View getCellView(int position, int seg, ViewGroup parent) {
		View view = null;
		DoctorRow rowItem = getRowData(position);
		
		// Columns are not in getter order: column 1 shows fourthText, column 2 thirdText and
		// column 3 secondText.
		switch (seg) {
		case 0:
			view = firstView(rowItem);
			break;
		case 1:
			view = fourthView(rowItem);
			break;
		case 2:
			view = thirdView(rowItem);
			break;
		case 3:
			view = secondView(rowItem);
			break;
		}
		// An index outside 0 to 3 returns null.
		return view;
	}
	
}
