package ru.aldevo.adapter;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

/**
 * Runs the admin popup actions on the record held by the owning ItemMenuListener.
 */
class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final ItemMenuListener itemMenuListener;

    MenuItemListener(ItemMenuListener listener) {
        itemMenuListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        Activity activity;
        String payload;
        switch (item.getItemId()) {
            case R.id.copy_account:
                activity = itemMenuListener.adapter.activity;
                payload = itemMenuListener.record.getLeftDuration();
                AppHelper.copyToClipboard(activity, payload);
                return true;
            case R.id.copy_id:
                activity = itemMenuListener.adapter.activity;
                // getEndDate is the same value passed as id_user when opening the feedback and
                // user screens.
                payload = itemMenuListener.record.getEndDate();
                AppHelper.copyToClipboard(activity, payload);
                return true;
            case R.id.write_feedback:
                itemMenuListener.adapter.openFeedback(itemMenuListener.record);
                return true;
            default:
                break;
        }
        // Returns true even for unknown items, so every menu click counts as handled.
        return true;
    }
}
