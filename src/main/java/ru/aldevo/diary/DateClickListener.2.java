package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import ru.aldevo.aldevo.R;

/**
 * Opens a date picker for the dialog's date field. The start date is fixed when the dialog is
 * built, so the picker does not reopen at a date chosen in between.
 */
class DateClickListener implements View.OnClickListener {
    DiaryTeethActivity activity;
    final Date date;
    EditText et;
    DateClickListener(DiaryTeethActivity activity, Date date, EditText et) {
        this.activity=activity;
        this.date = date;
        this.et=et;
    }

    @Override
    public void onClick(View v) {
        Calendar mCalendar = Calendar.getInstance();
        if (this.date!=null) {
            mCalendar.setTime(date);
        }
        Integer mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects.
        Integer mMonth = mCalendar.get(Calendar.MONTH);
        Integer mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(activity.context, new DateSetListener(this),mYear, mMonth, mDay);
        mDatePicker.getDatePicker().setCalendarViewShown(false);
        mDatePicker.setTitle(R.string.set_date);
        mDatePicker.show();
    }

}
