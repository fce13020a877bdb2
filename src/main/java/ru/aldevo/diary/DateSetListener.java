package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Writes the picked date into the click listener's field in its format, e.g. "05.03.2020" for
 * dd.MM.yyyy. The month stays zero-based, as the picker delivers it.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final DateClickListener clickListener;

	DateSetListener(DateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		clickListener.text.setText(clickListener.format.format(calendar.getTime()));
	}
}
