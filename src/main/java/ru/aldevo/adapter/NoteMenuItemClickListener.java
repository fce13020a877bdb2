/*
 * Carries out the chosen note menu action through the notes activity that owns the adapter: edit
 * opens the note dialog, and delete asks for confirmation by id.
 */
package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryNotesActivity;
import ru.aldevo.model.DiaryNote;

class NoteMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final NoteMenuClickListener clickListener;

    NoteMenuItemClickListener(NoteMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The note is looked up at click time, using the stored position in the adapter's current
        // list.
        DiaryNote diaryNote = (DiaryNote) clickListener.adapter.getItem(clickListener.position);

        switch (item.getItemId()) {
            case R.id.edit_item:
                ((DiaryNotesActivity) clickListener.adapter.context).showNoteDialog(diaryNote);
                return true;
            case R.id.delete_item:
                ((DiaryNotesActivity) clickListener.adapter.context).confirmDelete(Integer.toString(diaryNote.id));
                return true;
        }

        // Any other menu item is also reported as handled, with no action taken.
        return true;
    }
}
