/*
 * Opens the note context menu for a child row: a tap on the ivMenu view shows a popup anchored on
 * that view and routes the picked item to ChildMenuItemListener, which reads this adapter and
 * position.
 */
package ru.aldevo.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;

class ChildMenuClickListener implements View.OnClickListener {
	final ChildrenAdapter adapter;
	final int position;
	
	ChildMenuClickListener(ChildrenAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			
        case R.id.ivMenu:
    		PopupMenu popupMenu = new PopupMenu(adapter.context, v);
    		popupMenu.getMenuInflater().inflate(R.menu.context_note, popupMenu.getMenu());
    		popupMenu.show();
    		popupMenu.setOnMenuItemClickListener(new ChildMenuItemListener(this));
			break;

		}
	}

}
