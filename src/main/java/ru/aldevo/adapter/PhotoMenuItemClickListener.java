/*
 * Carries out a photo menu choice through the photos activity that owns the adapter: edit passes
 * the photo itself, and delete asks for confirmation with the id as a decimal string.
 */
package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryPhotosActivity;
import ru.aldevo.model.Photo;

class PhotoMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final PhotoMenuClickListener clickListener;

    PhotoMenuItemClickListener(PhotoMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Read at click time from the stored position, so it is whatever the list holds at that
        // position now.
        Photo diaryPhoto = (Photo) clickListener.adapter.getItem(clickListener.position);

        switch (item.getItemId()) {
            case R.id.edit_item:
                ((DiaryPhotosActivity) clickListener.adapter.context).editPhoto(diaryPhoto);
                return true;
            case R.id.delete_item:
                ((DiaryPhotosActivity) clickListener.adapter.context).confirmDelete(Integer.toString(diaryPhoto.id));
                return true;
        }

        return true;
    }
}
