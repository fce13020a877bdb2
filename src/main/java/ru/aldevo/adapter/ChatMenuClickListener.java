/*
 * Opens the admin popup menu for one chat message. A tap on the menu icon inflates context_chat,
 * and item choices go to ChatMenuItemListener, which reads the adapter and record held here.
 */
package ru.aldevo.adapter;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChatMessage;

class ChatMenuClickListener implements View.OnClickListener {

    final ChatAdapter adapter;
    final ChatMessage record;

    ChatMenuClickListener(ChatAdapter chatAdapter, ChatMessage message) {
        adapter = chatAdapter;
        record = message;
    }

    @Override
    public void onClick(View v) {
        // Acts only when the tapped view is the menu icon; taps on other views do nothing.
        if (v.getId() == R.id.ivMenu) {
            PopupMenu popup = new PopupMenu(adapter.activity, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.context_chat, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new ChatMenuItemListener(this));
        }
    }
}
