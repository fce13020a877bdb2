/*
 * Opens the note popup menu from a row's menu icon and hands item clicks to
 * NoteMenuItemClickListener, which reads the adapter and position stored here.
 */
package ru.aldevo.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;

class NoteMenuClickListener implements View.OnClickListener {

    final NoteAdapter adapter;
    final int position;

    NoteMenuClickListener(NoteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The id check limits the popup to the menu icon; clicks from any other view do nothing.
        if (view.getId() == R.id.ivMenu) {
            PopupMenu popupMenu = new PopupMenu(adapter.context, view);
            popupMenu.getMenuInflater().inflate(R.menu.context_note, popupMenu.getMenu());

            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new NoteMenuItemClickListener(this));
        }
    }
}
