/*
 * Opens a 24-hour time picker preset to the current time and, through TimeSetListener, writes the
 * chosen time into the given field in the given format. Unlike the date picker, it never starts
 * from a time already in the field.
 */
package ru.aldevo.diary;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.aldevo.aldevo.R;

class TimeClickListener implements View.OnClickListener {
	final DiaryNotesActivity activity;
	final EditText text;
	final SimpleDateFormat format;

	TimeClickListener(DiaryNotesActivity activity, EditText text, SimpleDateFormat format) {
		this.activity = activity;
		this.text = text;
		this.format = format;
	}

	@Override
	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog timePicker = new TimePickerDialog(activity, new TimeSetListener(this), hour, minute, true);
		timePicker.setTitle(R.string.set_time);
		timePicker.show();
	}
}
