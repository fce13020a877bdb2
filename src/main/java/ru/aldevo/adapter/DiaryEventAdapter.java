/*
 * Fills a list with one item_event row per DiaryEvent, taken from the list passed to the
 * constructor. getView builds each row from the event's fields. It also attaches a click listener
 * to the row's menu icon, and that listener opens a popup. Choosing the delete item in the popup
 * passes the event id as text to confirmDelete on the hosting DiaryEventsActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryEventsActivity;
import ru.aldevo.model.DiaryEvent;

/**
 * Binds DiaryEvent rows into item_event. Events with builtIn == 1 get the rounded_corners
 * background and no menu. Any other builtIn value gets rounded_corners2, and only builtIn == 0
 * shows the menu.
 */
public class DiaryEventAdapter extends BaseAdapter {
	
	/**
	 * Must be a DiaryEventsActivity whenever the delete item can be chosen, because the menu item
	 * listener casts it to that type.
	 */
	Context context;
	ArrayList<DiaryEvent> events;
	/**
	 * Looked up once from the context's system service and reused for every row.
	 */
	LayoutInflater inflater;
	
	public DiaryEventAdapter(Context _context, ArrayList<DiaryEvent> _events) {
		context = _context;
		events = _events;
		inflater =(LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when events are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final View vi;
		// A recycled row comes in as view and is refilled in place, so each field below is set on
		// every call and nothing from the row's earlier event stays behind.
		if (view == null) {
			vi = inflater.inflate(R.layout.item_event, viewGroup, false);
		} else {
			 vi = view;
		}
		DiaryEvent event = (DiaryEvent) getItem(position);
		// The stored text must be yyyy-MM-dd. The output uses an unpadded day and the full month
		// name in the default locale.
		SimpleDateFormat srcDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat dstDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
		String date = "";
		try {
			// A null or empty date skips parsing and leaves date empty, which hides tvDate below, as
			// a date that is not yyyy-MM-dd does.
			if (event.date != null && !event.date.equals("")) {
				Date dateObj = srcDateFormat.parse(event.date);
				date = dstDateFormat.format(dateObj);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView title = (TextView) vi.findViewById(R.id.tvAction);
		title.setText(event.action);
		TextView month = (TextView) vi.findViewById(R.id.tvMonth);
		// The int month is turned into its decimal text first, because setText with a bare int
		// would be read as a string resource id.
		month.setText(Integer.toString(event.month));
		TextView tvDate = (TextView) vi.findViewById(R.id.tvDate);
		tvDate.setText(date);
		tvDate.setVisibility(date.equals("") ? View.GONE : View.VISIBLE);
		TextView description = (TextView) vi.findViewById(R.id.tvDescription);
		description.setText(event.description);
		description.setVisibility(event.description == null || event.description.equals("") ? View.GONE : View.VISIBLE);
		RelativeLayout relativeLayout = (RelativeLayout) vi.findViewById(R.id.relativeLayout1);
		if (event.builtIn == 1) {
			relativeLayout.setBackgroundResource(R.drawable.rounded_corners);
		} else {
			relativeLayout.setBackgroundResource(R.drawable.rounded_corners2);
		}				
		ImageView ivChecked = (ImageView) vi.findViewById(R.id.ivChecked);
        // Only checked == 1 shows the tick, and any other value hides it.
        ivChecked.setVisibility(event.checked == 1 ? View.VISIBLE : View.GONE);
        ImageView ivMenu = (ImageView) vi.findViewById(R.id.ivMenu);
        ivMenu.setVisibility(event.builtIn == 0 ? View.VISIBLE : View.GONE);
        // A new listener is bound on every call and replaces the one from the row's previous
        // position, so the captured position matches the event now shown.
        ivMenu.setOnClickListener(new DiaryEventMenuClickListener(this, position));
		
		return vi;
	}
	
	/**
	 * Holds the adapter and the row position from bind time, and the popup's item listener reads
	 * both back from here.
	 */
	class DiaryEventMenuClickListener implements View.OnClickListener {
		
		final DiaryEventAdapter adapter;
		final int position;
		
		DiaryEventMenuClickListener(DiaryEventAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			// Reacts only when attached to the menu icon itself.
			if (view.getId() == R.id.ivMenu) {
				PopupMenu popupMenu = new PopupMenu(adapter.context, view);
		        MenuInflater inflater = popupMenu.getMenuInflater();
		        inflater.inflate(R.menu.context_event, popupMenu.getMenu());
		        popupMenu.show();
		        popupMenu.setOnMenuItemClickListener(new DiaryEventMenuItemListener(this));
			}
		}
		
		class DiaryEventMenuItemListener implements PopupMenu.OnMenuItemClickListener {
			
			final DiaryEventMenuClickListener clickListener;
			
			DiaryEventMenuItemListener(DiaryEventMenuClickListener clickListener) {
				this.clickListener = clickListener;
			}
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The event is looked up again by the captured position when the item is clicked,
				// not held from bind time.
				DiaryEvent event = (DiaryEvent) clickListener.adapter.getItem(clickListener.position);	        
				if (item.getItemId() == R.id.delete_item) {
					((DiaryEventsActivity)clickListener.adapter.context).confirmDelete(Integer.toString(event.id));
				}
				// Returns true for every item, so any choice counts as handled, not only delete.
				return true;
			}
		}
		
	}
	
}
