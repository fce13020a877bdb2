/*
 * Turns the picked hour and minute into the click listener's field text by setting them on today's
 * date and formatting, so 9 and 5 give "09:05" with HH:mm.
 */
package ru.aldevo.diary;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final TimeClickListener clickListener;

	TimeSetListener(TimeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		clickListener.text.setText(clickListener.format.format(calendar.getTime()));
	}
}
