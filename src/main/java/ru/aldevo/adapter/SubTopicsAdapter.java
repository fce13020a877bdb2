/*
 * Binds SubTopic entries to item_chat_subtopics rows through a cached ViewHolder, filling
 * counters, the bell state, an avatar loaded by Picasso and the delete, edit and move buttons.
 * Tapping the bell flips the entry's notify flag at once and sends the new value with
 * TopicNotifyRequest on a new thread; tapping the avatar opens ChatUserActivity. Delete, edit and
 * move call back into the activity, which must be a ChatSubTopicsActivity, passing the entry id
 * and row position.
 */
package ru.aldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatSubTopicsActivity;
import ru.aldevo.chat.ChatUserActivity;
import ru.aldevo.model.SubTopic;
import ru.aldevo.sync.TopicNotifyRequest;
import ru.aldevo.util.AppHelper;

public class SubTopicsAdapter extends ArrayAdapter<SubTopic> {
	
	/**
	 * Used for inflation, for starting ChatUserActivity and as the target of the delete, edit and
	 * move callbacks.
	 */
	private Activity activity;
	
	public SubTopicsAdapter(Activity activity, int resource, List<SubTopic> objects) {
		super(activity, resource, objects);
		this.activity = activity;
	}
	
	/**
	 * Holds the row's child views, looked up once when the row is inflated and stored in its tag,
	 * so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageButton notifyButton;
		private TextView name;
		private TextView description;
		private TextView count;
		private TextView viewsAll;
		private TextView subscribers;
		private TextView countAll;
		private ImageView icon;
		private ImageButton deleteButton;
		private ImageButton editButton;
		private ImageButton moveButton;
		private ImageView proIcon;
		
		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tvName);
			description = (TextView) view.findViewById(R.id.tvDescription);
			count = (TextView) view.findViewById(R.id.tvCount);
			notifyButton = (ImageButton) view.findViewById(R.id.ibNotify);
			viewsAll = (TextView) view.findViewById(R.id.tvViewsAll);
			subscribers = (TextView) view.findViewById(R.id.tvSubscribers);
			countAll = (TextView) view.findViewById(R.id.tvCountAll);
			icon = (ImageView) view.findViewById(R.id.ivIcon);
			editButton = (ImageButton)view.findViewById(R.id.ibEdit);
			deleteButton = (ImageButton)view.findViewById(R.id.ibDelete);
			moveButton = (ImageButton)view.findViewById(R.id.ibMove);
			proIcon = (ImageView)view.findViewById(R.id.ivPro);
		}
	}
	
	/**
	 * Loads the image from imageUrl and makes the icon open ChatUserActivity. A null or empty
	 * imageUrl (no avatar) shows the layout's icon with no click listener, also in a recycled row.
	 */
	private void bindIcon(ImageView icon, String imageUrl, String userName, String userId, String topicId) {
		if (imageUrl == null || imageUrl.equals("")) {
			Picasso.get().cancelRequest(icon);
			icon.setImageResource(R.drawable.bl_icon_chat_kid);
			icon.setOnClickListener(null);
			icon.setClickable(false);
			return;
		}
		
		// fit() sizes the image to the ImageView and centerInside() keeps the whole image visible
		// within those bounds; the callback does nothing on success or error.
		RequestCreator creator = Picasso.get().load(imageUrl);
		creator.fit();
		creator.centerInside();
		creator.into(icon, new Callback() {
			
			@Override
			public void onError(Exception e) {
			}
			
			@Override
			public void onSuccess() {
			}
		});
		// A new listener replaces the one left by any previous entry shown in this recycled view.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ChatUserActivity.class);
				intent.putExtra("image_url", imageUrl);
				intent.putExtra("title", userName);
				intent.putExtra("id_user", userId);
				intent.putExtra("id_topic", topicId);
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the activity on each call, though only rows without a
		// recycled view use it.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		
		// Rows without a view are inflated and tagged with a new holder; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_subtopics, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SubTopic item = getItem(position);
		
		holder.name.setText(item.getName());
		holder.description.setText(item.getDescription());
		holder.notifyButton.setBackgroundResource(item.getIsNotify() == 1 ? 
				R.drawable.bl_icon_chat_bell_on : R.drawable.bl_icon_chat_bell_off);
		holder.viewsAll.setText(Integer.toString(item.getCountViewsAll()));
		holder.subscribers.setText(Integer.toString(item.getCountSubscribers()));
		holder.countAll.setText(Integer.toString(item.getCountAll()));
		
		int countUnread = item.getCountUnread();
		if (countUnread > 0) {
			holder.count.setText(Integer.toString(countUnread));
			holder.count.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space in the layout when there are no unread messages.
			holder.count.setVisibility(View.INVISIBLE);
		}
				
		// The arguments map to extras as follows: avatar to image_url, nick to title, user
		// id to id_user, and id to id_topic.
		bindIcon(holder.icon, item.getAvatar(), item.getNick(), Integer.toString(item.getUserId()), item.getId());
		
		holder.notifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id must be a decimal integer, because parseInt throws otherwise.
				final int topicId = Integer.parseInt(item.getId());
				// The flag toggles between 1 and 0; any value other than 1 turns into 1.
				int notify = (item.getIsNotify() == 1) ? 0 : 1;
				// The entry and the button change before the request is sent, so the row shows the
				// new state at once and keeps it when rebound.
				item.setIsNotify(notify);
				v.setBackgroundResource(item.getIsNotify() == 1 ? 
						R.drawable.bl_icon_chat_bell_on : R.drawable.bl_icon_chat_bell_off);
				// The request runs off the UI thread, on a new thread per tap, with the id and
				// value captured here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new TopicNotifyRequest(topicId, notify).sendNotify(activity);
					}
				}).start();
			}
		});
		
    	// Delete, edit and move share one rule. They are shown when isMy is 1, or when the
    	// user is admin or moderator.
    	holder.deleteButton.setVisibility((item.getIsMy() == 1 || AppHelper.isAdmin || 
    			AppHelper.isModerator) ? View.VISIBLE : View.GONE);

    	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ChatSubTopicsActivity)activity).confirmDelete(item.getId(), position);
			}
		});
    	
    	holder.editButton.setVisibility((item.getIsMy() == 1 || AppHelper.isAdmin || 
    			AppHelper.isModerator) ? View.VISIBLE : View.GONE);
    	
    	holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ChatSubTopicsActivity)activity).openEditTopic(item);
			}
		});
    	
    	holder.moveButton.setVisibility((item.getIsMy() == 1 || AppHelper.isAdmin || 
    			AppHelper.isModerator) ? View.VISIBLE : View.GONE);
    	
    	holder.moveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ChatSubTopicsActivity)activity).openTopicMove(item.getId(), position);
			}
		});
		
    	// The pro badge shows only when isPro is exactly 1.
    	holder.proIcon.setVisibility(item.getIsPro() == 1 ? View.VISIBLE : View.GONE);
    	
		// The same view is returned whether inflated or recycled, with every holder field rebound
		// above.
		return convertView;
	}
}
