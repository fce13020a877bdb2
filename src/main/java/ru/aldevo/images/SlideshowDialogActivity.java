/*
 * Shows the SlideshowImage list in a swipeable full-screen pager, with an overlay of title,
 * description, position count, likes, answers, share and, when is_my_photos is set, a hidden
 * toggle. onCreate reads the list and the starting position from the intent and postpones the
 * enter transition until the current page's image load completes or fails. showPage rebinds the
 * overlay and its click handlers on every page change. Like and hidden taps change the shown image
 * in place, refresh the overlay, store the whole list as the activity result and send the new
 * state on a new thread. Tapping the image toggles the overlay.
 */
package ru.aldevo.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatActivity;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.sync.ChatHiddenSetter;
import ru.aldevo.sync.ChatLikeSetter;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.FileHelper;
import ru.aldevo.util.ViewAnimations;

/**
 * Full-screen pager over the SlideshowImage list passed in the launching intent. Like and hidden
 * toggles change that list and hand it back as the activity result.
 */
public class SlideshowDialogActivity extends AppCompatActivity {
	/**
	 * The list read from the intent, shared with the adapter and changed in place by the like and
	 * hidden handlers.
	 */
	private ArrayList<SlideshowImage> images;
	private ExtendedViewPager viewPager;
	private SlideshowPagerAdapter adapter;
	private Toolbar toolbar;
	private TextView titleText, descriptionText, countText, likesText, answersText;
	private ImageButton answersButton;
	private ImageView likeIcon, hiddenIcon, shareIcon;
	/**
	 * 1 means the overlay is shown and 2 means it is hidden; image taps switch between the two.
	 */
	private int controlsMode = 1;
	/**
	 * Gates the hidden icon everywhere it is shown, hidden or faded.
	 */
	private boolean isMyPhotos = false;
	private Context context;
	
	static {
		// Lets AppCompat inflate vector drawables from resources on older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The enter transition is postponed just below and resumed by the image load callbacks for
		// the current page.
		setContentView(R.layout.fragment_image_slider);
		//postpone the image transition
		supportPostponeEnterTransition();
		context = this;
		viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
		titleText = (TextView) findViewById(R.id.tvTitle);
		descriptionText = (TextView) findViewById(R.id.tvDescription);
		countText = (TextView) findViewById(R.id.tvCount);
		likesText = (TextView) findViewById(R.id.tvLikes);
		likeIcon = (ImageView) findViewById(R.id.ivHeart);
		hiddenIcon = (ImageView) findViewById(R.id.ivHidden);
		shareIcon = (ImageView) findViewById(R.id.ivShare);
		answersButton = (ImageButton) findViewById(R.id.ibAnswers);
		answersText = (TextView) findViewById(R.id.tvAnswers);
		//get the transmitted data
		Intent i = getIntent();
		String title = i.getStringExtra("title");
		titleText.setText(title);
		// Must be set before setPage, which reads currentPosition rather than its argument.
		currentPosition = i.getIntExtra("position", 0);
		isMyPhotos = i.getBooleanExtra("is_my_photos", false);
		Bundle b = i.getBundleExtra("bundle");
		// Requires a "bundle" extra holding a non-null "images" list, since both are used without
		// checks.
		images = (ArrayList<SlideshowImage>) b.getSerializable("images");
		//setup toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			//override back icon source
		    Drawable mBackArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
		    actionBar.setHomeAsUpIndicator(mBackArrow);
		  }
		//setup view for images
		adapter = new SlideshowPagerAdapter();
		viewPager.setAdapter(adapter);
		// pageListener keeps currentPosition and the overlay in step with swipes.
		viewPager.addOnPageChangeListener(pageListener);
		//transition
		if (Build.VERSION.SDK_INT >= 21) {
			// Gives the pager the shared element name so the caller's transition can target it.
			ViewCompat.setTransitionName(viewPager, getString(R.string.image_transition));
		}
		// Fills the overlay for the starting page directly, so it is also filled when
		// setCurrentItem raises no page-selected event, as when starting at position 0.
		setPage(currentPosition);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The hidden icon only takes part when isMyPhotos is set.
	 */
	private void hideOverlay() {
		ViewAnimations.fadeOut(titleText, true);
		ViewAnimations.fadeOut(descriptionText, true);
		ViewAnimations.fadeOut(countText, true);
		ViewAnimations.fadeOut(likesText, true);
		ViewAnimations.fadeOut(likeIcon, true);
		ViewAnimations.fadeOut(shareIcon, true);
		ViewAnimations.fadeOut(answersButton, true);
		ViewAnimations.fadeOut(answersText, true);
		if (isMyPhotos) ViewAnimations.fadeOut(hiddenIcon, true);
	}
	
	private void showOverlay() {
		ViewAnimations.fadeIn(titleText, true);
		ViewAnimations.fadeIn(descriptionText, true);
		ViewAnimations.fadeIn(countText, true);
		ViewAnimations.fadeIn(likesText, true);
		ViewAnimations.fadeIn(likeIcon, true);
		ViewAnimations.fadeIn(shareIcon, true);
		ViewAnimations.fadeIn(answersButton, true);
		ViewAnimations.fadeIn(answersText, true);
		if (isMyPhotos) ViewAnimations.fadeIn(hiddenIcon, true);
	}
	
	private void showChatHiddenToast(Boolean hidden) {
		String message = getString(hidden ? R.string.chat_hidden_on : R.string.chat_hidden_off);
		AppHelper.showToast(this, message);
	}
	
	/**
	 * A null liked state hides both the icon and the count. A count of zero or less shows empty
	 * text.
	 */
	private void updateLikes(Boolean liked, Integer likes) {
		if (liked == null) {
			likeIcon.setVisibility(View.GONE);
			likesText.setVisibility(View.GONE);
			return;
		}
		likeIcon.setVisibility(View.VISIBLE); likesText.setVisibility(View.VISIBLE);
		likeIcon.setImageResource(liked ? R.drawable.bl_icon_chat_heart_02 : R.drawable.bl_icon_chat_heart_01);
		likesText.setText((likes>0) ? Integer.toString(likes) : "");
	}
	
	/**
	 * Shown only for the caller's own photos and a non-null hidden state; the icon reflects the
	 * current value.
	 */
	private void updateHiddenIcon(Boolean hidden) {
		if (!isMyPhotos || hidden == null) hiddenIcon.setVisibility(View.GONE);
		else {
			hiddenIcon.setVisibility(View.VISIBLE);
			hiddenIcon.setImageResource(hidden ? R.drawable.bl_icon_chat_eye_02 : R.drawable.bl_icon_chat_eye_01);
		}
	}
	
	/**
	 * A null count hides the button and its text, and zero shows empty text.
	 */
	private void updateAnswers(Integer answers) {
		if (answers == null) {
			answersButton.setVisibility(View.GONE);
			answersText.setVisibility(View.GONE);
			return;
		}
		answersButton.setVisibility(View.VISIBLE); answersText.setVisibility(View.VISIBLE);
		answersText.setText((answers>0) ? Integer.toString(answers) : "");
	}
	
	private void setPage(int position) {
		viewPager.setCurrentItem(position, false);
		showPage(currentPosition);
		onPageChanged();
	}
	
	/**
	 * Updated on each page selection and read by the image load callbacks to decide which load
	 * resumes the transition.
	 */
	private int currentPosition = 0;
	
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			showPage(currentPosition);
			onPageChanged();
		}
	};
	
	private void onPageChanged() {
	}
	
	/**
	 * Example: position 2 of 10 images shows "3", the "of" string and "10".
	 */
	private void showPage(int position) {
		countText.setText((position + 1) + " " + getString(R.string.of) + " " + images.size());
		// The handlers below capture this image, so their clicks act on the item shown when they
		// were bound. The next page change replaces them.
		final SlideshowImage image = images.get(position);
		// The like handler below unboxes isLiked, but it can only be tapped while the icon is
		// visible, which updateLikes allows only for a non-null liked state.
		updateLikes(image.isLiked(), image.getLikes());
		updateAnswers(image.getCountAnswers());
		//set events
		likeIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				image.setLiked(!image.isLiked());
				// The count moves by one in the direction of the new state, so liking 4 gives 5
				// and unliking it gives 4 again.
				image.setLikes(image.getLikes() + (image.isLiked() ? 1 : -1));
				ViewAnimations.pulse(v, image.isLiked());
				// Stored before the server call so the result reflects the change whatever that
				// call does.
				returnResult();//pass the updated images back to the caller
				updateLikes(image.isLiked(), image.getLikes());
				// The server call runs on its own thread to keep it off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new ChatLikeSetter(image.getId(), image.isLiked()).setChatLike(SlideshowDialogActivity.this);
					}
				}).start();
			}
		});
		// Only the hidden icon's visibility is gated here; its click handler is bound for every
		// page.
		updateHiddenIcon(image.isHidden());
		hiddenIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				image.setHidden(!image.isHidden());
				// The hidden toggle updates the result, icon and toast before its own server call.
				returnResult();//pass the updated images back to the caller
				updateHiddenIcon(image.isHidden());
				showChatHiddenToast(image.isHidden());
				new Thread(new Runnable() {
					@Override
					public void run() {
						new ChatHiddenSetter(image.getId(), image.isHidden()).setChatHidden(SlideshowDialogActivity.this);
					}
				}).start();
			}
		});
		shareIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				// Shares whatever getImageUrl returns, whether a local path or a remote address.
				FileHelper.shareImage(context, image.getImageUrl());
			}
		});
        // The literal text "null" is treated like a missing description.
        if (image.getText() == null || image.getText().equals("") || image.getText().equals("null")) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setText(image.getText());
            descriptionText.setVisibility(View.VISIBLE);
        }
		answersButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				//open chat activity
				Intent i = new Intent(context, ChatActivity.class);
                i.putExtra("id_topic", image.getTopicId());
                // getId must hold a decimal integer here, or parseInt throws.
                i.putExtra("id_parent", Integer.parseInt(image.getId()));
                i.putExtra("name_topic", image.getText());
                // The chat receives the slideshow title as the user name.
                i.putExtra("name_user", titleText.getText());
                i.putExtra("last_id", 0);
                i.putExtra("count_unread", 0);
				context.startActivity(i);
			}
		});
	}
	
	/**
	 * Creates one ZoomImageView per page as the pager asks, and removes it when the pager drops
	 * that page.
	 */
	public class SlideshowPagerAdapter extends PagerAdapter {
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			SlideshowImage image = images.get(position);
			ImageView imageView = new ZoomImageView(container.getContext());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any controlsMode other than 1 or 2 leaves the tap with no effect.
					switch (controlsMode) {
					case 1:
						controlsMode = 2;
						hideOverlay();
						break;
					case 2:
						controlsMode = 1;
						showOverlay();
						break;
					}
				}
			});
			final String url = image.getImageUrl();
			// An image url naming an existing local file is loaded as a file URI. Any other value is
			// passed to Picasso as a string.
			File f = new File(url);
			RequestCreator r;
			if(f.isFile()) r = Picasso.get().load(Uri.fromFile(f));
			else r = Picasso.get().load(url);
			// Remote loads skip Picasso's memory cache, while file loads get the no-network-cache
			// policy.
			if(!f.isFile()){
				r.memoryPolicy(MemoryPolicy.NO_CACHE);
			}else r.networkPolicy(NetworkPolicy.NO_CACHE);
			// Disables Picasso's fade-in, so the image appears at once for the transition.
			r.noFade();
			r.into(imageView, new Callback(){
				@Override
				public void onSuccess(){
					Log.d("Picasso", "loaded successfully " + url);
					// The pager also loads neighbouring pages, so only the page at currentPosition
					// resumes the transition.
					if(position == currentPosition){
						//start the postponed transition
						supportStartPostponedEnterTransition();
					}
				}
				@Override
				public void onError(Exception e){
					Log.d("Picasso", "loading error " + url);
					// Failure resumes the transition too, so the activity does not stay waiting
					// for an image that never arrives.
					if(position == currentPosition){
						//start the postponed transition
						supportStartPostponedEnterTransition();
					}
				}
			});
			// The view is both added to the container and returned as the page key.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The page key returned by instantiateItem is the view itself, so identity is the
			// match.
			return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * Wraps the whole list under "images" inside a "bundle" extra, in the same layout onCreate
	 * reads. Each call replaces the result set by the previous one.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("images", images);
		intent.putExtra("bundle", b);
		setResult(Activity.RESULT_OK, intent);
	}
}
