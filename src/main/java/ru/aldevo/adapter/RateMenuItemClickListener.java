/*
 * Carries out a rate menu choice through the rates activity that owns the adapter: edit opens the
 * rate dialog with the record, and delete asks for confirmation with its id as a decimal string.
 */
package ru.aldevo.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryRatesActivity;
import ru.aldevo.model.RateRecord;

class RateMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final RateMenuClickListener clickListener;

    RateMenuItemClickListener(RateMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Fetched at click time from the stored position, so it reflects the list as it is at that
        // moment.
        RateRecord diaryRate = (RateRecord) clickListener.adapter.getItem(clickListener.position);

        switch (item.getItemId()) {
            case R.id.edit_item:
                ((DiaryRatesActivity) clickListener.adapter.context).showRateDialog(diaryRate);
                return true;
            case R.id.delete_item:
                ((DiaryRatesActivity) clickListener.adapter.context).confirmDelete(Integer.toString(diaryRate.id));
                return true;
        }

        return true;
    }
}
