/*
 * Receives the day chosen in a PlanDatePicker dialog and writes it into that picker's EditText,
 * formatted with the picker's own format.
 */
package ru.aldevo.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class OnPlanDateSetListener implements DatePickerDialog.OnDateSetListener {
    final PlanDatePicker planDatePicker;

    OnPlanDateSetListener(PlanDatePicker planDatePicker) {
        this.planDatePicker = planDatePicker;
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();

        // The month arrives zero-based, as Calendar.set expects. The time of day stays the current
        // one, which a date-only format such as dd.MM.yyyy drops.
        calendar.set(year, month, dayOfMonth);

        planDatePicker.text.setText(planDatePicker.format.format(calendar.getTime()));
    }
}
