package ru.aldevo.adapter;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

/**
 * Runs the admin popup actions on the record held by the owning ChatMenuClickListener.
 */
class ChatMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final ChatMenuClickListener clickListener;

    ChatMenuItemListener(ChatMenuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        Activity activity;
        String payload;
        switch (item.getItemId()) {
            case R.id.copy_account:
                activity = clickListener.adapter.activity;
                payload = clickListener.record.getAccount();
                AppHelper.copyToClipboard(activity, payload);
                return true;
            case R.id.copy_id:
                activity = clickListener.adapter.activity;
                // getUserId is the same value passed as id_user when opening the feedback and
                // user screens.
                payload = clickListener.record.getUserId();
                AppHelper.copyToClipboard(activity, payload);
                return true;
            case R.id.write_feedback:
                clickListener.adapter.openFeedback(clickListener.record);
                return true;
            default:
                break;
        }
        // Returns true even for unknown items, so every menu click counts as handled.
        return true;
    }
}
