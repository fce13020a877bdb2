/*
 * Click handler for the actual-date field. It opens a DatePickerDialog on the stored date, or on
 * the current date when that date is null, shown as a spinner without the calendar view. The
 * result goes to an OnFactDateSetListener, which writes it into text using format. The fields are
 * package-visible so that the listener can reach them.
 */
package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.aldevo.aldevo.R;

class FactDatePicker implements View.OnClickListener {

    final DiaryDoctorActivity activity;
    final Date date;
    final EditText text;
    final SimpleDateFormat format;

    FactDatePicker(DiaryDoctorActivity activity, Date date, EditText text, SimpleDateFormat format) {
        this.activity = activity;
        this.date = date;
        this.text = text;
        this.format = format;
    }

    @Override
    public void onClick(final View v) {
        // The starting date is fixed when showDatesDialog builds this handler. Picking a day
        // changes only the EditText, so reopening the picker starts from the original date again.
        final Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        final Integer mYear = c.get(Calendar.YEAR);
        final Integer mMonth = c.get(Calendar.MONTH);
        final Integer mDay = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dpd = new DatePickerDialog(activity, new OnFactDateSetListener(this), mYear, mMonth, mDay);
        dpd.getDatePicker().setCalendarViewShown(false);
        dpd.setTitle(R.string.set_date);
        dpd.show();
    }
}
