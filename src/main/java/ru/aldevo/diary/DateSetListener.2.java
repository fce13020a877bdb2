package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DatePickerListener listener;

    public DateSetListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar date = Calendar.getInstance();

        // monthOfYear is 0-based, like Calendar.MONTH, so it is passed through unchanged. The time
        // of day is dropped by format.
        date.set(year, monthOfYear, dayOfMonth);
        listener.text.setText(listener.format.format(date.getTime()));
    }
}
