/*
 * Lists diary event groups in a ListView, one row per EventGroup showing its name, description and
 * an icon. getView reuses rows through a ViewHolder kept in each row's tag. The icon is chosen on
 * every bind from AppHelper's pay variant and either the row position or the group's type, so the
 * same group can show a different icon at another position.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.EventGroup;
import ru.aldevo.util.AppHelper;

public class DiaryEventGroupsAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Held by reference, not copied: getCount and getItem read the caller's list as it is now, and
	 * changes to it show once notifyDataSetChanged is called.
	 */
	ArrayList<EventGroup> items;
	LayoutInflater inflater;
	
	public DiaryEventGroupsAdapter(Context context, ArrayList<EventGroup> items) {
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
		// The position serves as the id, so an id names a row slot and not a particular group.
		return position;
	}
	
	/**
	 * Caches the three views of a row so a reused row skips findViewById; it is created once per
	 * inflated row and stored as that row's tag.
	 */
	private static class ViewHolder {
        private TextView name;
        private TextView description;
        private ImageView arrow;

	private ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tvName);
            description = (TextView) view.findViewById(R.id.tvDescription);
            arrow = (ImageView) view.findViewById(R.id.ivArrow);
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

	       // A row is inflated only when no reused one is given. A reused row brings its holder in
	       // the tag, and also the icon and background it had before, which the branches below
	       // overwrite only in part.
	       if (convertView == null) {
	            convertView = inflater.inflate(R.layout.item_diary_events_group, parent, false);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else
	            holder = (ViewHolder) convertView.getTag();

	        // position must be within 0 to getCount() - 1, or the list throws
	        // IndexOutOfBoundsException.
	        final EventGroup item = (EventGroup) getItem(position);

	        holder.name.setText(item.name);
	        holder.description.setText(item.description);

	        // Pay variant 1 picks the icon by position, checking %4 first, then %3, then %2.
	        // Positions 0–6 give 04, 01, 02, 03, 04, 01, 03. Position 12 gives 04, because %4 is
	        // checked first. This branch never sets a background.
	        if (AppHelper.getPayVariant() == 1) {
	            if (position % 4 == 0)
	            	holder.arrow.setImageResource(R.drawable.bl_cat_button_04);
	            else if (position % 3 == 0)
	            	holder.arrow.setImageResource(R.drawable.bl_cat_button_03);
	            else if (position % 2 == 0)
	                holder.arrow.setImageResource(R.drawable.bl_cat_button_02);
	            else
	                holder.arrow.setImageResource(R.drawable.bl_cat_button_01);
	        }
	        else {
	            // Other variants pick by type. Types outside 0–2 leave the recycled view's icon.
	            // Type 0 sets a background only when showDataBeforeYear is true, and otherwise
	            // keeps the previous item's background. Types 1 and 2 reset the background to
	            // empty1x1.
	            switch (item.type) {
	                case 0:
	                    holder.arrow.setImageResource(R.drawable.bl_cat_button_01);
	                    if (AppHelper.showDataBeforeYear)
	                   		holder.arrow.setBackgroundResource(R.drawable.bl_small_icon);
	                    break;
	                case 1:
	                    holder.arrow.setImageResource(R.drawable.bl_small_icon);
	                    holder.arrow.setBackgroundResource(R.drawable.empty1x1);
	                    break;
	                case 2:
	                    holder.arrow.setImageResource(R.drawable.bl_cat_button_01);
	                    holder.arrow.setBackgroundResource(R.drawable.empty1x1);
	                    break;
	            }
	        }
	        
		return convertView;
	}
}
