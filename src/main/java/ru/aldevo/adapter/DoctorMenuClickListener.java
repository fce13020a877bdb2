/*
 * Opens the doctor context menu for a vaccination row: a tap on the ivMenu view shows a popup
 * anchored on it and sends the choice to DoctorMenuItemListener, which reads this adapter and
 * position.
 */
package ru.aldevo.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;

class DoctorMenuClickListener implements View.OnClickListener {
	final DoctorsAdapter adapter;
	final int position;
	
	DoctorMenuClickListener(DoctorsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			
        case R.id.ivMenu:
    	    PopupMenu popupMenu = new PopupMenu(adapter.context, v);
    	    popupMenu.getMenuInflater().inflate(R.menu.context_doctor, popupMenu.getMenu());
    	    popupMenu.show();
    	    popupMenu.setOnMenuItemClickListener(new DoctorMenuItemListener(this));
			break;

		}
	}

}
