/*
 * Opens a spinner-style date picker when a view is clicked, starting at the stored date or, when
 * that is null, at the current date. The picker's result goes to a DateSetListener built around
 * this object, whose package-visible fields carry the activity, the starting date, the target
 * field and the display format.
 */
package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.aldevo.aldevo.R;

class DatePickerListener implements View.OnClickListener {
    final DiaryRatesActivity activity;
    final Date date;
    final EditText text;
    final SimpleDateFormat format;

    public DatePickerListener(DiaryRatesActivity activity, Date date, EditText text, SimpleDateFormat format) {
        this.activity = activity;
        this.date = date;
        this.text = text;
        this.format = format;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current moment, so the dialog for a new record
        // opens on today.
        if (date != null) calendar.setTime(date);

        Integer year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog also expects, so it passes through
        // unchanged: March gives 2 here and 2 in the picker.
        Integer month = calendar.get(Calendar.MONTH);
        Integer dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // date picker dialog
        DatePickerDialog startDatePicker = new DatePickerDialog(activity,
                new DateSetListener(this),
                year, month, dayOfMonth);
        // Asks the picker to hide its calendar view, so the date is chosen with spinners.
        startDatePicker.getDatePicker().setCalendarViewShown(false);
        startDatePicker.setTitle(R.string.set_date);
        startDatePicker.show();
    }
}
