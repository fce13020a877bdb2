/*
 * Writes the date picked in the dialog into the parent listener's field, formatted with the
 * parent's format.
 */
package ru.aldevo.children;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateButtonListener parent;

    DateSetListener(DateButtonListener onDateClickListener) {
        this.parent = onDateClickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar month begins at 0.
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced; the current time of day stays but the dd.MM.yyyy
        // format drops it.
        calendar.set(year, month, day);
        parent.text.setText(parent.format.format(calendar.getTime()));
    }
}
