package ru.aldevo.diary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.aldevo.aldevo.R;

/**
 * Opens a date picker at the given date, or at today when it is null. The date is fixed when the
 * dialog is built, so reopening the picker after a pick starts again from that date, not from the
 * new text. The notes dialog passes its format; the teeth dialog uses the screen's labelFormat.
 */
class DateClickListener implements View.OnClickListener {
	final Activity activity;
	final Date date;
	final EditText text;
	final SimpleDateFormat format;

	DateClickListener(Activity activity, Date date, EditText text, SimpleDateFormat format) {
		this.activity = activity;
		this.date = date;
		this.text = text;
		this.format = format;
	}

	DateClickListener(DiaryTeethActivity activity, Date date, EditText et) {
		this(activity, date, et, activity.labelFormat);
	}

	@Override
	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		Integer year = calendar.get(Calendar.YEAR);
		Integer month = calendar.get(Calendar.MONTH);
		Integer day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePicker = new DatePickerDialog(activity, new DateSetListener(this), year, month, day);
		// Spinner-style picker with the calendar view hidden.
		datePicker.getDatePicker().setCalendarViewShown(false);
		datePicker.setTitle(R.string.set_date);
		datePicker.show();
	}
}
