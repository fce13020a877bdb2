/*
 * Lists FeedbackUser rows in item_feedback_users, showing the account, the message, the last-edit
 * time, a count badge and the pro and deleted markers. Each row's menu icon gets a listener that
 * holds the row position. Choosing delete in its popup calls confirmToggleDelete on the hosting
 * FeedbackUsersActivity with the opposite of the user's current deleted flag.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.feedback.FeedbackUsersActivity;
import ru.aldevo.model.FeedbackUser;

public class FeedbackUsersAdapter extends BaseAdapter {
	
	/**
	 * Must be a FeedbackUsersActivity whenever delete can be chosen, because the menu item
	 * listener casts it.
	 */
	Context context;
	ArrayList<FeedbackUser> users;
	LayoutInflater inflater;
	
	public FeedbackUsersAdapter(Context _context, ArrayList<FeedbackUser> _users) {
		context = _context;
		users = _users;
		inflater =(LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FeedbackUser user = (FeedbackUser) getItem(position);
		final View vi;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_feedback_users, parent, false);
		} else {
			vi = convertView;
		}
		// lastEdit must be in yyyy-MM-dd HH:mm form. It is shown as d MMM yyyy HH:mm, with the
		// month abbreviated in the default locale.
		SimpleDateFormat srcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		SimpleDateFormat dstDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault());
		TextView tvLastEdit = (TextView) vi.findViewById(R.id.tvLastEdit);
		// Cleared first so a recycled row never keeps the previous user's time when this user's
		// time is missing or fails to parse.
		tvLastEdit.setText("");
		try {
			// A null, empty or unreadable lastEdit leaves tvLastEdit empty.
			if (user.lastEdit != null && !user.lastEdit.equals("")) {
				Date dateObj = srcDateFormat.parse(user.lastEdit);
				String date = dstDateFormat.format(dateObj);
				tvLastEdit.setText(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView tvAccount = (TextView) vi.findViewById(R.id.tvAccount);
		tvAccount.setText(user.account);
		TextView tvMessage = (TextView) vi.findViewById(R.id.tvMessage);
		tvMessage.setText(user.message);
		TextView tvCount = (TextView) vi.findViewById(R.id.tvCount);
		// A zero or negative count hides the badge.
		if (user.count > 0) {
			tvCount.setText(Integer.toString(user.count));
			tvCount.setVisibility(View.VISIBLE);
		} else {
			tvCount.setVisibility(View.GONE);
		}
		ImageView ivPro = (ImageView) vi.findViewById(R.id.ivPro);
		// Only the value 1 shows each marker, and any other value hides it.
		ivPro.setVisibility(user.pro == 1 ? View.VISIBLE : View.GONE);
		ImageView ivDel = (ImageView) vi.findViewById(R.id.ivDel);
		ivDel.setVisibility(user.deleted == 1 ? View.VISIBLE : View.GONE);
		
		ImageView ivMenu = (ImageView) vi.findViewById(R.id.ivMenu);
	        // The menu icon here is never hidden, and each bind replaces the listener with one for
	        // the current position.
	        ivMenu.setOnClickListener(new FeedbackUsersMenuClickListener(this, position));

		return vi;
	}
	
	class FeedbackUsersMenuClickListener implements View.OnClickListener {
		
		final FeedbackUsersAdapter adapter;
		final int position;
		
		FeedbackUsersMenuClickListener(FeedbackUsersAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.ivMenu) {
				PopupMenu popupMenu = new PopupMenu(adapter.context, view);
		        MenuInflater inflater = popupMenu.getMenuInflater();
		        inflater.inflate(R.menu.context_feedback_users, popupMenu.getMenu());
		        popupMenu.show();
		        popupMenu.setOnMenuItemClickListener(new FeedbackUsersMenuItemListener(this));
			}
		}
		
		class FeedbackUsersMenuItemListener implements PopupMenu.OnMenuItemClickListener {
			
			final FeedbackUsersMenuClickListener clickListener;
			
			FeedbackUsersMenuItemListener(FeedbackUsersMenuClickListener clickListener) {
				this.clickListener = clickListener;
			}
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The user is read again by position when the item is picked. Example: deleted ==
				// 1 sends 0 and any other value sends 1, along with id and userId.
				FeedbackUser user = (FeedbackUser) clickListener.adapter.getItem(clickListener.position);	        
				if (item.getItemId() == R.id.delete_item) {
					((FeedbackUsersActivity)clickListener.adapter.context).confirmToggleDelete(user.id, user.userId, user.deleted == 1 ? 0 : 1);
				}
				// true marks any chosen item as handled.
				return true;
			}
		}
		
	}
	
}
