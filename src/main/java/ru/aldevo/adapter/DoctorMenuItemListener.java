/*
 * Carries out the action picked in a vaccination row's popup on the Vaccination at the saved
 * position; the adapter's context must be a DiaryDoctorActivity or the cast throws.
 */
package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryDoctorActivity;
import ru.aldevo.model.Vaccination;

class DoctorMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final DoctorMenuClickListener clickListener;
	
	DoctorMenuItemListener(DoctorMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Vaccination vaccination = (Vaccination)clickListener.adapter.getItem(clickListener.position);
		switch (item.getItemId()) {
        // Delete sends the numeric id as a decimal string, while edit hands over the whole
        // Vaccination object.
        case R.id.delete_item:
        	((DiaryDoctorActivity)clickListener.adapter.context).confirmDelete(Integer.toString(vaccination.id));
        	break;
        case R.id.edit_item:
        	((DiaryDoctorActivity)clickListener.adapter.context).showDatesDialog(vaccination);
        	break;
		}
		return true;
	}
}
