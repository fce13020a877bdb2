/*
 * Carries out the action picked in a child row's popup, using the ChildRecord at the position
 * saved by ChildMenuClickListener and calling back into the adapter's context, which must be a
 * ChildrenActivity.
 */
package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.children.ChildrenActivity;
import ru.aldevo.model.ChildRecord;

class ChildMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final ChildMenuClickListener clickListener;
	
	ChildMenuItemListener(ChildMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		ChildRecord state = (ChildRecord)clickListener.adapter.getItem(clickListener.position);
		switch (item.getItemId()) {
        // Delete passes getId() as the id string, plus getIsMain().
        case R.id.delete_item:
        	((ChildrenActivity)clickListener.adapter.context).confirmDelete(Integer.toString(state.getId()), state.getIsMain());
        	break;
        case R.id.edit_item:
        	((ChildrenActivity)clickListener.adapter.context).showChildDialog(state);
        	break;
		}
		// True is returned for every item, including ids that match neither case.
		return true;
	}
}
