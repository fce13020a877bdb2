/*
 * Opens a popup menu from a photo row's menu icon and hands item clicks to
 * PhotoMenuItemClickListener, along with the adapter and position kept here.
 */
package ru.aldevo.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;

class PhotoMenuClickListener implements View.OnClickListener {

    final PhotoAdapter adapter;
    final int position;

    PhotoMenuClickListener(PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivMenu) {
            PopupMenu popupMenu = new PopupMenu(adapter.context, view);
            // Uses the note menu resource, so its edit and delete item ids are the same ones
            // PhotoMenuItemClickListener checks.
            popupMenu.getMenuInflater().inflate(R.menu.context_note, popupMenu.getMenu());

            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PhotoMenuItemClickListener(this));
        }
    }
}
