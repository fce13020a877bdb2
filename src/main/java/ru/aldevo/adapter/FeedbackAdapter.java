/*
 * Feeds a chat-style list of FeedbackMessage rows, and picks a received or sent layout from the
 * message direction and the admin flag. getView reuses a FeedbackViewHolder stored in the row's
 * tag, then fills in the time and the text. For messages with an image it calls loadImage, which
 * loads a local file when the image string names one and otherwise loads from the API's
 * images/feedback/ folder. loadImage retries once without the cache on failure and makes the image
 * open a one-photo slideshow.
 */
package ru.aldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.FeedbackMessage;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.DateHelper;

public class FeedbackAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FeedbackMessage> messages;
	/**
	 * Read from AppHelper.isAdmin once, at construction, so a later change there does not alter
	 * this adapter's layouts.
	 */
	private final boolean isAdmin;
	/**
	 * Appended to AppHelper.getApiUrl(context) for images that are not existing local files.
	 */
	private static String imageBasePath = "images/feedback/";
	/**
	 * Passed as the title of the slideshow opened from a tapped image.
	 */
	private String slideshowTitle;
	
	public FeedbackAdapter(Context _context, ArrayList<FeedbackMessage> _messages, String _slideshowTitle) {
		context = _context;
		messages = _messages;
		isAdmin = AppHelper.isAdmin;
		slideshowTitle = _slideshowTitle;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	// 1: received message layout, 2: sent message layout
	@Override
	public int getItemViewType(int position) {
		FeedbackMessage message = messages.get(position);
		// Example: a non-admin viewing direction 1 gets type 1 (received), while an admin viewing
		// direction 1 gets type 2 (sent). The list hands back only convertViews of the same type,
		// so the reused layout and holder match.
		return (!isAdmin && message.direction == 1) || (isAdmin && message.direction == 0) ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up again on each call.
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FeedbackMessage message = (FeedbackMessage) getItem(position);
		final int viewType = getItemViewType(position);
		View vi;
		FeedbackViewHolder viewHolder;
		
		if (convertView == null) {
			vi = inflater.inflate(viewType == 1 ? R.layout.item_feedback_receive : R.layout.item_feedback_send, parent, false);
			viewHolder = new FeedbackViewHolder(vi);
			vi.setTag(viewHolder);
		} else {
			vi = convertView;
			viewHolder = (FeedbackViewHolder) vi.getTag();
		}
		
		// A null date becomes empty and leaves the status line blank. Otherwise DateHelper
		// reformats it to yyyy-MM-dd HH:mm.
		String date = AppHelper.firstNonNull(message.date, "");
		if (!date.equals("")) {
			date = DateHelper.reformatDate(message.date, "yyyy-MM-dd HH:mm");
		}
		viewHolder.statusView.setText(date);
		// Lets links inside the message text respond to taps.
		viewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
		// Set back to visible on every bind, because a recycled row may have hidden it for an
		// image-only message.
		viewHolder.messageView.setVisibility(View.VISIBLE);
		String img = AppHelper.firstNonNull(message.image, "");

		if (img.equals("")) {
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.messageView.setText(message.text);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			// With an image but no text only the picture shows. setText is skipped, so the hidden
			// view keeps its old text.
			if (AppHelper.firstNonNull(message.text, "").equals("")) {
				viewHolder.messageView.setVisibility(View.GONE);
			} else {
				viewHolder.messageView.setText(message.text);
			}
            // Starts with useCache true, so a cached copy may be used on the first attempt.
            loadImage(viewHolder.imageView, message, true);
		}
		return vi;
	}

	/**
	 * Keeps the three child views so findViewById runs only when a row is first inflated.
	 */
	private static class FeedbackViewHolder {
		private TextView statusView;
		private TextView messageView;
        private ImageView imageView;

        private FeedbackViewHolder(View view) {
			statusView = view.findViewById(R.id.textStatus);
			messageView = view.findViewById(R.id.textMessage);
            imageView = view.findViewById(R.id.ivSrc);
		}
	}

    private void loadImage(final ImageView imageView, final FeedbackMessage message, final boolean useCache) {
        // A null image means no load and no click listener.
        if (message.image == null) return;
        File file = new File(message.image);
        // Example: an image string a.jpg that is not an existing file becomes the API url followed
        // by images/feedback/a.jpg. A path to an existing file is kept as is and loaded as a file
        // Uri.
        final String url = !file.isFile() ?
                AppHelper.getApiUrl(context)+imageBasePath+message.image
                : message.image;
        RequestCreator rc;
        if (file.isFile()) {
            rc = Picasso.get().load(Uri.fromFile(file));
        } else {
            rc = Picasso.get().load(url);
        }
        // fit() sizes the image to the ImageView's measured bounds, so the request waits for
        // layout. centerInside keeps the whole picture visible.
        rc.fit();
        rc.centerInside();
        // The progress animation shows until the load succeeds or fails.
        rc.placeholder(R.drawable.progress_animation);
        if (!useCache) {
            rc.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        // On error with useCache true, loadImage runs again with NO_CACHE. That second call has
        // useCache false, so there are at most two attempts.
        rc.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("Picasso", "loaded successfully " + url);
            }

            @Override
            public void onError(Exception e) {
                Log.d("Picasso", "loading error " + url);
                // retry once without cache
                if (useCache) loadImage(imageView, message, false);
            }
        });
        // The slideshow gets a single SlideshowImage whose image url is the same url that was
        // loaded here.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built when the image is tapped. Likes are set to zero and not liked, and the
                // date reformatted to dd MMM HH:mm goes to ignoreExtra.
                SlideshowImage photo = new SlideshowImage();
                photo.setId(Integer.toString(message.id));
                photo.setText(AppHelper.firstNonNull(message.text, ""));
                photo.setImageUrl(url);
                photo.ignoreExtra(DateHelper.reformatDate(message.date, "dd MMM HH:mm"));
                photo.setLiked(false);
                photo.setLikes(0);
                ArrayList<SlideshowImage> photos = new ArrayList<>();
                photos.add(photo);
                // The context is cast to Activity here, and the slideshow opens at index 0 of the
                // one-item list.
                AppHelper.openSlideshow((Activity)context, view, slideshowTitle, 0, false, photos, 3);
            }
        });
    }
}
