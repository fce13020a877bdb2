/*
 * Binds ChatTopic entries to item_chat_topics rows through a cached ViewHolder, showing name,
 * description, view and subscriber counts, an unread badge and a notification bell. The icon is
 * picked from a fixed table of topic ids. Tapping the bell flips the topic's notify flag locally
 * and sends the new value with TopicNotifyRequest on a new thread.
 */
package ru.aldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChatTopic;
import ru.aldevo.sync.TopicNotifyRequest;

public class TopicsAdapter extends ArrayAdapter<ChatTopic> {
	
	private Activity activity;
	
	public TopicsAdapter(Activity activity, int resource, List<ChatTopic> objects) {
		super(activity, resource, objects);
		this.activity = activity;
	}
	
	/**
	 * Child views found once per inflated row and kept in the row's tag, so recycled rows skip the
	 * lookups.
	 */
	private static class ViewHolder {
		private ImageButton notifyButton;
		private TextView name;
		private TextView description;
		private TextView count;
		private TextView viewsAll;
		private TextView subscribers;
		private ImageView icon;
		
		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tvName);
			description = (TextView) view.findViewById(R.id.tvDescription);
			count = (TextView) view.findViewById(R.id.tvCount);
			notifyButton = (ImageButton) view.findViewById(R.id.ibNotify);
			viewsAll = (TextView) view.findViewById(R.id.tvViewsAll);
			subscribers = (TextView) view.findViewById(R.id.tvSubscribers);
			icon = (ImageView) view.findViewById(R.id.ivIcon);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		
		// A row is inflated with a new holder only when no view is recycled; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_topics, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ChatTopic topic = getItem(position);
		
		holder.name.setText(topic.getName());
		holder.description.setText(topic.getDescription());
		holder.notifyButton.setBackgroundResource(topic.getIsNotify() == 1 ? 
				R.drawable.bl_icon_chat_bell_on : R.drawable.bl_icon_chat_bell_off);
		holder.viewsAll.setText(Integer.toString(topic.getCountViewsAll()));
		holder.subscribers.setText(Integer.toString(topic.getCountSubscribers()));
		
		final int countUnread = topic.getCountUnread();
		if (countUnread > 0) {
			holder.count.setText(Integer.toString(countUnread));
			holder.count.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the badge from the layout when nothing is unread, unlike
			// SubTopicsAdapter, which keeps its space.
			holder.count.setVisibility(View.GONE);
		}
		
		// Icon by topic id; unknown ids keep the current icon
		switch (Integer.parseInt(topic.getId())) {
		
		// Two id groups map to the same five drawables, e.g. 229 and 8 both give hurlybyrly, and
		// 232 and 12 both give kid. In a recycled row an unknown id shows the previous topic's
		// icon, and because parseInt runs on every bind, a non-numeric id throws while binding,
		// not only on a bell tap.
		case 229:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_hurlybyrly);			
			break;
		case 230:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_health);			
			break;
		case 231:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_food);			
			break;
		case 232:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_kid);			
			break;
		case 233:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_comet);			
			break;			
			
		case 7:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_health);			
			break;
		case 8:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_hurlybyrly);			
			break;
		case 9:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_food);			
			break;
		case 10:
			holder.icon.setImageResource(R.drawable.bl_icon_chat_comet);			
			break;
		case 12: // kid
			holder.icon.setImageResource(R.drawable.bl_icon_chat_kid);			
			break;
		}
		
		holder.notifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id must be a decimal integer, because parseInt throws otherwise.
				final int id = Integer.parseInt(topic.getId());
				// Any value other than 1 becomes 1, and 1 becomes 0.
				int notify = (topic.getIsNotify() == 1) ? 0 : 1;
				// The topic changes before the request, so rebinding this row keeps showing the
				// new bell state.
				topic.setIsNotify(notify);
				v.setBackgroundResource(topic.getIsNotify() == 1 ? 
						R.drawable.bl_icon_chat_bell_on : R.drawable.bl_icon_chat_bell_off);
				// A new thread per tap keeps the request off the UI thread; it carries the id and
				// value captured here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new TopicNotifyRequest(id, notify).sendNotify(activity);
					}
				}).start();
			}
		});
		
		return convertView;
	}
}
