/*
 * Opens the diary popup menu from a rate row's menu icon and passes item clicks to
 * RateMenuItemClickListener, along with the adapter and position kept here.
 */
package ru.aldevo.adapter;

import android.view.View;
import android.widget.PopupMenu;

import ru.aldevo.aldevo.R;

class RateMenuClickListener implements View.OnClickListener {

    final RateAdapter adapter;
    final int position;

    RateMenuClickListener(RateAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The id check limits the popup to the menu icon; clicks from any other view do nothing.
        if (view.getId() == R.id.ivMenu) {
            PopupMenu popupMenu = new PopupMenu(adapter.context, view);
            popupMenu.getMenuInflater().inflate(R.menu.context_diary, popupMenu.getMenu());

            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new RateMenuItemClickListener(this));
        }
    }
}
