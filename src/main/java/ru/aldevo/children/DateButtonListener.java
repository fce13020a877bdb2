/*
 * Opens a date picker when the birthday field is tapped, starting at today's date, and hands
 * itself to DateSetListener so the picked date is written back into the same field with the same
 * format.
 */
package ru.aldevo.children;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.aldevo.aldevo.R;

class DateButtonListener implements View.OnClickListener {
    final ChildrenActivity activity;
    final EditText text;
    final SimpleDateFormat format;

    DateButtonListener(ChildrenActivity activity, EditText text, SimpleDateFormat format) {
        this.activity = activity;
        this.text = text;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        // Initialize the DatePickerDialog and set up this date selector as the listener.
        Calendar mcurrentTime = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value
        // passes through unchanged.
        Integer year = mcurrentTime.get(Calendar.YEAR);
        Integer month = mcurrentTime.get(Calendar.MONTH);
        Integer day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DateSetListener(this), year, month, day);
        // Asks the picker to hide its calendar view and keep only the spinners.
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.setTitle(R.string.set_date);
        // and show it.
        dialog.show();
    }
}
