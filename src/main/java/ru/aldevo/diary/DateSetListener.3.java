package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Writes the picked date in labelFormat, for example 05.03.2021, so the dialog's save can parse it
 * back.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateClickListener parent;

    DateSetListener(DateClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, monthOfYear, dayOfMonth);
        parent.et.setText(parent.activity.labelFormat.format(mCalendar.getTime()));
    }
}
