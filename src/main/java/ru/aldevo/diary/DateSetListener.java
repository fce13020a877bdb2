package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Writes the picked date into the click listener's (or the rates picker's) field in its format,
 * e.g. "05.03.2020" for dd.MM.yyyy. The month stays zero-based, as the picker delivers it.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final DateClickListener clickListener;
	final DatePickerListener listener;

	DateSetListener(DateClickListener clickListener) {
		this.clickListener = clickListener;
		this.listener = null;
	}

	public DateSetListener(DatePickerListener listener) {
		this.clickListener = null;
		this.listener = listener;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		if (listener != null) {
			listener.text.setText(listener.format.format(calendar.getTime()));
			return;
		}
		clickListener.text.setText(clickListener.format.format(calendar.getTime()));
	}
}
