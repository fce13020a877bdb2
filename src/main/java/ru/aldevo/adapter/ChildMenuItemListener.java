package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.children.ChildrenActivity;
import ru.aldevo.model.PagerState;

/**
 * Acts on the item at the stored position, read when a menu entry is chosen. The adapter's context
 * must be a ChildrenActivity, because both branches cast it.
 */
class ChildMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final ChildMenuClickListener clickListener;
	
	ChildMenuItemListener(ChildMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		PagerState state = (PagerState)clickListener.adapter.getItem(clickListener.position);
		switch (item.getItemId()) {
        // Delete passes getCount() as the id string, plus getIndex().
        case R.id.delete_item:
        	((ChildrenActivity)clickListener.adapter.context).confirmDelete(Integer.toString(state.getCount()), state.getIndex());
        	break;
        case R.id.edit_item:
        	((ChildrenActivity)clickListener.adapter.context).showChildDialog(state);
        	break;
		}
		// Returns true for every entry, so the click always counts as handled.
		return true;
	}
}
