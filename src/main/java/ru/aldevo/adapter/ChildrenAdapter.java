package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChildRecord;

/**
 * Cards for children. There is no view holder, so the views are looked up on every bind.
 */
public class ChildrenAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<ChildRecord> items;
	LayoutInflater inflater;
	
	public ChildrenAdapter(Context context, ArrayList<ChildRecord> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_children, parent, false);
		}

		ChildRecord item = (ChildRecord) getItem(position);
		// The birthday is expected as yyyy-MM-dd. It is shown as the day, the full month name and
		// the year in the default locale. An empty birthday leaves the date blank.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat outsdf = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
		String sDate = "";
		// A birthday that is not yyyy-MM-dd leaves the date blank; the rest of the row is still set.
		try {
			if (!item.getBirthday().equals("")) {
			    sDate = outsdf.format(sdf.parse(item.getBirthday()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		((TextView) view.findViewById(R.id.textName)).setText(item.getName().equals("") ? "---" : item.getName());
		((TextView) view.findViewById(R.id.textBirthday)).setText(context.getString(R.string.birthday) + ": " + sDate);
		((TextView) view.findViewById(R.id.textSex)).setText(context.getString(R.string.sex) + ": " + 
		(item.getSex() == -1 ? context.getString(R.string.not_set) : 
			(item.getSex() == 1 ? context.getString(R.string.boy) : 
				context.getString(R.string.girl))));
		((ImageView) view.findViewById(R.id.ivMain)).setVisibility(item.getIsMain() == 1 ? View.VISIBLE : View.GONE);
		
		// sex: -1 is not set, 1 is boy, and anything else is girl. The border checks only
		// for 1, so -1 also gets the girl border.
		LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		if (item.getSex() == 1) {
			lLayout.setBackgroundResource(R.drawable.dashed_border_boy);
		} else {
			lLayout.setBackgroundResource(R.drawable.dashed_border_girl);
		}
		
		ImageView ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
		// A new listener is created on each bind, so it carries the current position.
		ivMenu.setOnClickListener(new ChildMenuClickListener(this, position));
		return view;
	}
}
