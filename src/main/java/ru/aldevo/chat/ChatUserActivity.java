/*
 * Shows a chat user's profile under a collapsing app bar: the avatar passed in the launch intent
 * is loaded into two image views, and the header title and nick fade as the bar collapses. A
 * ChatUserInfoTask fetches the profile, whose answer fills nick, birthday, locality and up to four
 * child slots before loadUserInfo requests the user's photos. showPhotos parses that response into
 * a horizontal RecyclerView, and a tap on the avatar or on a photo opens AppHelper's slideshow.
 * The photos field is shared by the click listener, showPhotos and onActivityResult, so the
 * slideshow always receives whichever list was stored last.
 */
package ru.aldevo.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.adapter.PhotoHorizontalAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.UserChild;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.sync.ChatUserInfoTask;
import ru.aldevo.sync.JsonLoadTask;
import ru.aldevo.util.AppHelper;
import lib.locale.helper.LocaleWrapper;

public class ChatUserActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener
{

	private Toolbar toolbar;
	private TextView nickView;
	private TextView nickSubView;
	private TextView birthView;
	private TextView localityView;
	private TextView photosHeaderView;
	private RecyclerView photosRecycler;
	private CircleImageView avatarView;
	private ImageView placeholderView;
	private AppBarLayout appBar;
	private LinearLayout titleLayout;

	/**
	 * The two formats turn the server's birthday into display form, e.g. "2015-03-07" is parsed by
	 * isoDateFormat and shown as "07.03.2015".
	 */
	final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Track the current fade state of the nick and title so each threshold crossing starts exactly
	 * one animation; nickVisible starts false because onCreate hides the nick at once.
	 */
	private boolean nickVisible = false;
	private boolean titleShown = true;

	private PhotoHorizontalAdapter photosAdapter;
	private String userId;
	private String topicId;

	private ArrayList<SlideshowImage> photos;

	/**
	 * Kept so the anonymous click listeners can cast it to Activity for AppHelper.openSlideshow.
	 */
	Context activityContext;

	/**
	 * Set from "is_my_photos" in showPhotos and passed to the slideshow opened from a photo tap;
	 * avatar taps always pass false.
	 */
	private Boolean isMyPhotos = false;


	private void findViews()
	{
		nickView = (TextView) findViewById(R.id.tvNick);
		nickSubView = (TextView) findViewById(R.id.tvNick2);
		birthView = (TextView) findViewById(R.id.tvBirth);
		localityView = (TextView) findViewById(R.id.tvLocality);
		photosHeaderView = (TextView) findViewById(R.id.tvHeaderPhotos);
		avatarView = (CircleImageView) findViewById(R.id.circle_image);
		placeholderView = (ImageView) findViewById(R.id.main_imageview_placeholder);
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		titleLayout = (LinearLayout) findViewById(R.id.main_linearlayout_title);
		appBar = (AppBarLayout) findViewById(R.id.main_appbar);
	}

	/**
	 * Only alpha is animated and setFillAfter keeps the final alpha, so the view's visibility
	 * property itself never changes; a duration of 0 applies the end state immediately.
	 */
	public static void fadeView(View v, long duration, int visibility)
	{
		AlphaAnimation animation = (visibility == View.VISIBLE ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f));
		animation.setDuration(duration);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * At 30% collapse or more the title fades out. The flag lets the animation run only when the
	 * threshold is crossed.
	 */
	private void updateTitleVisibility(float percentage)
	{
		if (percentage >= 0.3f)
		{
			if (titleShown)
			{
				fadeView(titleLayout, 200, View.INVISIBLE);
				titleShown = false;
			}
		} else
		{
			if (!titleShown)
			{
				fadeView(titleLayout, 200, View.VISIBLE);
				titleShown = true;
			}
		}
	}

	/**
	 * The nick appears only when the bar is at least 90% collapsed, i.e. once the large header is
	 * nearly gone, and fades back out below that.
	 */
	private void updateNickVisibility(float percentage)
	{
		if (percentage >= 0.9f)
		{
			if (!nickVisible)
			{
				fadeView(nickView, 200, View.VISIBLE);
				nickVisible = true;
			}
		} else
		{
			if (nickVisible)
			{
				fadeView(nickView, 200, View.INVISIBLE);
				nickVisible = false;
			}
		}
	}

	/**
	 * Runs when ChatUserInfoTask has finished. A failure leaves answer null, so only the child
	 * slots are cleared.
	 */
	private void loadUserInfo(JSONObject answer)
	{
		// Создаем и заполняем ArrayList
		ArrayList<UserChild> children = new ArrayList<>();

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlChildren);

		// Hides and empties all four child slots first, so a user with fewer children does not
		// show leftover entries.
		for (int k = 1; k <= 4; k++)
		{
			ImageView img = (ImageView) relativeLayout.findViewWithTag("ivKid" + Integer.toString(k));
			if (img != null)
				img.setVisibility(View.GONE);
			TextView tv = (TextView) relativeLayout.findViewWithTag("tvKid" + Integer.toString(k));
			if (tv != null)
			{
				tv.setVisibility(View.GONE);
				tv.setText("");
			}
		}

		if (answer != null)
		{
			try
			{
				nickView.setText(answer.getString("nick"));
				nickSubView.setText(answer.getString("nick"));

				String birth = "";
				String birthday = answer.getString("birthday");
				// The server may send an empty string or the literal text "null"; both leave the
				// date part blank after the label.
				if (!birthday.equals("") && !birthday.equals("null"))
				{
					Date date = isoDateFormat.parse(birthday);
					birth = displayDateFormat.format(date);
				}

				birthView.setText(getString(R.string.birthday) + ": " + birth);
				localityView.setText(getString(R.string.locality) + ": " + answer.getString("locality"));

				// An empty "children" string means no children; otherwise the same key is read as
				// an array.
				if (!answer.getString("children").equals(""))
				{
					JSONArray jKids = answer.getJSONArray("children");
					for (int i = 0; i < jKids.length(); i++)
					{
						JSONObject obj = jKids.getJSONObject(i);
						String age = "";
						// Each non-zero part of the age is appended with its unit string, and
						// years above 4 use the y5 unit. For y=5, m=0, d=3 the result is "5" plus
						// y5, a space, then "3" plus d, with the leading space trimmed.
						if (!obj.getString("y").equals("0"))
						{
							age += " " + obj.getString("y") + (obj.getInt("y") > 4 ? getString(R.string.y5) : getString(R.string.y));
						}
						if (!obj.getString("m").equals("0"))
						{
							age += " " + obj.getString("m") + getString(R.string.m);
						}
						if (!obj.getString("d").equals("0"))
						{
							age += " " + obj.getString("d") + getString(R.string.d);
						}
						age = age.trim();

						UserChild child = new UserChild();
						child.resetPosition(obj.getInt("id"));
						child.ignoreName(obj.getString("birthday"));
						child.setSex(obj.getInt("sex"));
						child.setName(obj.getString("name"));
						child.setAge(age);

						children.add(child);
					}
				}

				// Slot tags are numbered from 1, so child i fills ivKid(i+1) and tvKid(i+1); a
				// child with no matching tag is skipped by the null checks.
				for (int i = 0; i < children.size(); i++)
				{
					UserChild child = children.get(i);
					ImageView img = (ImageView) relativeLayout.findViewWithTag("ivKid" + Integer.toString(i + 1));
					if (img != null)
					{
						img.setVisibility(View.VISIBLE);
						// The "sex" value stored through setSex picks the icon: 1 gives the
						// boy icon, anything else the girl icon.
						img.setImageResource(child.getSex() == 1 ? R.drawable.bl_icon_chat_babyboy : R.drawable.bl_icon_chat_babygirl);
					}
					TextView tv = (TextView) relativeLayout.findViewWithTag("tvKid" + Integer.toString(i + 1));
					if (tv != null)
					{
						tv.setVisibility(View.VISIBLE);
						// The age follows the name after a comma only when at least one age part
						// was non-zero.
						tv.setText(child.getName() + (child.getAge().equals("") ? "" : ", " + child.getAge()));
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		// Runs after the try block, so the photo request is sent even when answer is null or
		// parsing stopped partway.
		fetchPhotos(AppHelper.getApiUrl(this) + "get_chat_photos.php");
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
	{
		// Fraction of the bar collapsed, from 0 when expanded to 1 when fully collapsed; e.g. an
		// offset of -270 with a range of 300 gives 0.9, which hides the title and shows the nick.
		float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
		updateTitleVisibility(percentage);
		updateNickVisibility(percentage);
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	public void fetchPhotos(String url)
	{
		// The user and topic ids come from the launch intent, so fetchPhotos is only meaningful
		// after onCreate has read them.
		String apiUrl = url + "?account=" + AppHelper.getAccount(this) + "&id_user=" + userId + "&id_topic=" + topicId;
		new JsonLoadTask(this, apiUrl).execute();
	}

	/**
	 * An empty response is ignored; otherwise "data" holds the photos array as a string and
	 * "is_my_photos" equal to 1 marks the photos as the viewer's own.
	 */
	public void showPhotos(String result)
	{
		if (result.equals(""))
		{
			return;
		}

		try
		{
			// Создание объекта JSONObject нашего сообщения
			JSONObject json = new JSONObject(result);
			// Создание массива JSONArray нашего сообщения
			JSONArray jsonPhotos = new JSONArray(json.getString("data"));

			isMyPhotos = json.getInt("is_my_photos") == 1;

			// A fresh list and adapter replace the ones made in onCreate; because the click
			// listener reads the photos field when tapped, it sees this new list.
			if (jsonPhotos.length() > 0)
			{
				photos = new ArrayList<>();
				photosAdapter = new PhotoHorizontalAdapter(this, photos);
				LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
				photosRecycler.setLayoutManager(layoutManager);

				photosRecycler.setAdapter(photosAdapter);
				photosAdapter.notifyDataSetChanged();

				for (int i = 0; i < jsonPhotos.length(); i++)
				{
					JSONObject objS = jsonPhotos.getJSONObject(i);
					SlideshowImage photo = new SlideshowImage();

					// Server entries carry only a file name, which is prefixed with the API base
					// and "images/chat/" to form the full image URL.
					String src = AppHelper.getApiUrl(this) + "images/chat/" + objS.getString("src");
					photo.setId(objS.getString("id"));
					photo.setText(AppHelper.firstNonNull(objS.getString("message"), ""));
					photo.setImageUrl(src);
					photo.ignoreExtra(objS.getString("date_edit"));
					photo.setLiked(objS.getInt("heart") == 1);
					photo.setLikes(objS.getInt("likes"));
					photo.setHidden(objS.getInt("is_hidden") == 1);
					photo.setCountAnswers(objS.getInt("count_answers"));
					photo.setTopicId(objS.getInt("id_topic"));
					photos.add(photo);
				}

				photosAdapter.notifyDataSetChanged();
				// The header shows the photo count after its label, e.g. three photos give the
				// label followed by " 3".
				photosHeaderView.setText(getString(R.string.diary_photos) + " " + photos.size());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// Matches the 1 that the photo tap passes as the last argument to openSlideshow; the
			// returned "images" list replaces the photos field used by later taps.
			if (requestCode == 1)
			{
				Bundle bundle = data.getBundleExtra("bundle");
				photos = (ArrayList<SlideshowImage>) bundle.getSerializable("images");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_user);
		activityContext = this;

		findViews();

		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}

		Intent intentData = getIntent();
		final String imageUrl = intentData.getStringExtra("image_url");
		final String title = intentData.getStringExtra("title");
		userId = intentData.getStringExtra("id_user");
		// Going through get and String.valueOf accepts "id_topic" whether it was stored as a
		// number or a string.
		topicId = String.valueOf(intentData.getExtras().get("id_topic"));

		appBar.addOnOffsetChangedListener(this);

		// Hides the nick immediately so its alpha matches nickVisible being false before any
		// scroll happens.
		fadeView(nickView, 0, View.INVISIBLE);

		Picasso.get().load(imageUrl).into(avatarView);
		avatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SlideshowImage image = new SlideshowImage();
				image.setImageUrl(imageUrl);
				ArrayList<SlideshowImage> data = new ArrayList<>();
				data.add(image);
				// The avatar opens as a one-image slideshow at position 0 with -1 as the last
				// argument, so its result does not match the requestCode 1 branch in
				// onActivityResult.
				AppHelper.openSlideshow((Activity) activityContext, view, title, 0, false, data, -1);
			}
		});

		Picasso.get().load(imageUrl).into(placeholderView);

		photos = new ArrayList<>();
		photosAdapter = new PhotoHorizontalAdapter(this, photos);
		// The recycler is looked up here rather than in findViews, and must exist before the touch
		// listener is attached.
		photosRecycler = (RecyclerView) findViewById(R.id.recycler_view);
		photosRecycler.addOnItemTouchListener(new PhotoHorizontalAdapter.PhotoItemTouchListener(getApplicationContext(), photosRecycler, new PhotoHorizontalAdapter.OnPhotoClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				AppHelper.openSlideshow((Activity) activityContext, view, title, position, isMyPhotos, photos, 1);
			}

			@Override
			public void onItemLongClick(View view, int position)
			{
			}
		}));

		// The anonymous subclass sends the task's answer, possibly null, straight to loadUserInfo,
		// which also starts the photo request.
		new ChatUserInfoTask(this, userId)
		{
			@Override
			protected void onPostExecute(JSONObject answer)
			{
				loadUserInfo(answer);
			}
		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return (true);
		}

		return super.onOptionsItemSelected(item);
	}
}
