/*
 * Lists chat topics from the server and either opens a topic's subtopics or, when launched with a
 * topic id to move, returns the chosen parent topic to the caller. loadTopics builds the request
 * URL and hands it to a JsonLoadTask; the response text arrives in showTopics, which rebuilds the
 * shared topics list behind the adapter and keeps the scroll position. Reloads happen on resume,
 * on the retry button, when scrolling stops at the top, and when a "receive_message" broadcast
 * arrives. The static isActive flag, toggled in onResume and onPause, is what the same receiver
 * reports back for "check_active".
 */
package ru.aldevo.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.MyApp;
import ru.aldevo.adapter.TopicsAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChatTopic;
import ru.aldevo.sync.JsonLoadTask;
import ru.aldevo.util.AppHelper;
import lib.locale.helper.LocaleWrapper;

public class ChatTopicsActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance: true from onResume until onPause, and read by the
	 * receiver to answer "check_active" queries.
	 */
	public static Boolean isActive = false;
	private ArrayList<ChatTopic> topics;
	private TopicsAdapter adapter;
	private LinearLayout errorLayout;
	private Button retryButton;
	private ListView listView;
	private Toolbar toolbar;
	private BroadcastReceiver receiver;
	/**
	 * Stays null unless the activity was started with ACTION_SEND and an "image/" type; it is then
	 * forwarded to ChatSubTopicsActivity as EXTRA_STREAM.
	 */
	private Uri imageUri = null;
	private TextView titleView;
	/**
	 * Filled from the "id" and "position" extras in onCreate; a non-empty id puts the screen into
	 * pick-a-parent mode instead of browsing mode.
	 */
	private String movedTopicId = "";
	private int movedTopicPosition = -1;

	/**
	 * In pick-a-parent mode a click sets RESULT_OK with the moved topic's id and position plus the
	 * clicked topic as "id_parent" and "name_parent"; otherwise it opens the subtopics screen,
	 * carrying over the launch action, type and shared image.
	 */
	public class TopicItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent;
			ChatTopic item = topics.get(position);
			if (movedTopicId != null && !movedTopicId.equals(""))
			{
				intent = new Intent();
				intent.putExtra("id", movedTopicId);
				intent.putExtra("position", movedTopicPosition);
				intent.putExtra("id_parent", item.getId());
				intent.putExtra("name_parent", item.getName());
				setResult(Activity.RESULT_OK, intent);
			} else
			{
				intent = new Intent(getApplicationContext(), ChatSubTopicsActivity.class);
				intent.putExtra("id_parent", item.getId());
				intent.putExtra("name_parent", item.getName());
				intent.setAction(getIntent().getAction());
				intent.setType(getIntent().getType());
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(intent);
			}
			// Since && binds tighter than ||, the screen closes when a move target was picked or
			// when the launch intent is an image share, so the share flow does not return here.
			if (movedTopicId != null && !movedTopicId.equals("") || AppHelper.isImageShare(getIntent()))
			{
				finish();
			}
		}
	}

	private void fetch(String url)
	{
		new JsonLoadTask(this, url).execute();
	}

	/**
	 * Stopping a scroll with the first row (position 0) visible triggers a reload, which acts as
	 * pull-to-refresh at the top of the list.
	 */
	private AbsListView.OnScrollListener createScrollListener()
	{
		return new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView v, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{

					if (listView.getFirstVisiblePosition() < 1)
					{
						loadTopics();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				return;
			}
		};
	}

	private void loadTopics()
	{
		String language = AppHelper.language;
		// The pay variant goes out as "version" and the API level is fixed at 2; language comes
		// from the static AppHelper.language rather than from this activity's context.
		String url = AppHelper.getApiUrl(this) + "get_chat_topics.php?account=" + AppHelper.getAccount(this) + "&locale=" + language + "&version=" + AppHelper.getPayVariant() + "&version_api=2";
		fetch(url);
	}

	private void setupAdapter()
	{
		topics = new ArrayList<>();
		adapter = new TopicsAdapter(this, R.layout.item_chat, topics);
		listView.setAdapter(adapter);
	}

	public void registerTopicsReceiver()
	{
		// Answers two kinds of broadcast on "ru.aldevo.chat_topics", selected by the "status"
		// extra: a liveness query and a new-message notice that reloads the list.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String state = intent.getStringExtra("status");
				// Passing true makes the result extras exist even if the sender supplied none, so
				// putBoolean below always has a bundle to write to; the answer is only seen by the
				// sender of an ordered broadcast.
				Bundle results = getResultExtras(true);
				if (state.equals("check_active"))
				{
					results.putBoolean("active", isActive);
				}
				if (state.equals("receive_message"))
				{
					//нужно обновить список
					loadTopics();
				}
			}
		};

		IntentFilter filter = new IntentFilter("ru.aldevo.chat_topics");
		// The three-argument registerReceiver overload with a flag is used from API 26 up, keeping
		// this receiver from receiving broadcasts sent by other apps.
		if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(receiver, filter);
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	/**
	 * An empty response shows the connection-error panel and leaves the list as it was; anything
	 * else hides the panel and is parsed as an object whose "message" field holds the topics array
	 * as a string.
	 */
	public void showTopics(String result)
	{
		if (result.equals(""))
		{
			errorLayout.setVisibility(View.VISIBLE);
			return;
		} else
		{
			errorLayout.setVisibility(View.GONE);
		}

		try
		{
			ArrayList<ChatTopic> tmpTopics = new ArrayList<>();
			// Создание объекта JSONObject нашего сообщения
			JSONObject json = new JSONObject(result);
			// Создание массива JSONArray нашего сообщения
			JSONArray jsonTopics = new JSONArray(json.getString("message"));
			// An empty array keeps the current topics on screen instead of blanking the list.
			if (jsonTopics.length() > 0)
			{
				topics.clear();
				for (int i = 0; i < jsonTopics.length(); i++)
				{
					JSONObject obj = jsonTopics.getJSONObject(i);
					ChatTopic item = new ChatTopic();
					item.setId(obj.getString("id"));
					item.setName(obj.getString("name"));
					item.setDescription(obj.getString("description"));
					item.setCountUnread(obj.getInt("count_unread"));
					item.setCountViewsAll(obj.getInt("count_views_all"));
					item.setCountSubscribers(obj.getInt("count_subscribers"));
					item.setIsNotify(obj.getInt("is_notify"));

					tmpTopics.add(item);
				}

				// Captures the first visible row index and its pixel offset from the list top, so
				// a refresh does not jump the user back to the start.
				final int firstVisible = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				int topOffset = v == null ? 0 : v.getTop();
				// topics was just cleared, so inserting at index 0 simply fills it with the new
				// items in server order.
				topics.addAll(0, tmpTopics);
				adapter.notifyDataSetChanged();
				// Restoring the selection is posted so it runs after the list has laid out the new
				// data; done directly, it would apply to the old rows.
				listView.post(new Runnable()
				{
					@Override
					public void run()
					{
						listView.setSelectionFromTop(firstVisible, topOffset);
					}
				});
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
		if (resultCode != Activity.RESULT_OK)
		{
			Log.i("TAG", "Nothing happened");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnConnectionError:
				errorLayout.setVisibility(View.GONE);
				loadTopics();
				break;

			default:break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_topics);

		MyApp.showInterstitialAd();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}

		listView = (ListView) findViewById(R.id.list);
		// The adapter and topics list must exist before loadTopics, because showTopics writes into
		// both.
		setupAdapter();
		loadTopics();
		listView.setOnScrollListener(createScrollListener());

		listView.setOnItemClickListener(new TopicItemClickListener());

		registerTopicsReceiver();

		errorLayout = (LinearLayout) findViewById(R.id.llConnectionError);
		retryButton = (Button) findViewById(R.id.btnConnectionError);
		retryButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tvTitleHeader);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Only image shares are accepted; for other types imageUri stays null and the title is not
		// changed.
		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
			if (type.startsWith("image/"))
			{
				imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				titleView.setText(R.string.choose_topic);
			}
		}

		// getStringExtra gives null when the extra is absent, which the null checks here and in
		// the click listener treat like an empty id.
		movedTopicId = intent.getStringExtra("id");
		movedTopicPosition = intent.getIntExtra("position", -1);

		if (movedTopicId != null && !movedTopicId.equals(""))
		{
			titleView.setText(R.string.choose_topic);
		}

		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlRoot);
		if (AppHelper.getPayVariant() == 2)
			AppHelper.applyThemeBackground(mainLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat_topics, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate; every create registers a new receiver, so each
		// must be released here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:

				finish();
				return(true);

			case R.id.settings:
				Intent settingsIntent = new Intent(getApplicationContext(), UserActivity.class);

				startActivity(settingsIntent);
				return(true);

		}

		return(super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause()
	{
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		isActive = true;
		// Refreshes every time the screen comes to the foreground, including right after onCreate,
		// which has already requested the list once.
		loadTopics();
		super.onResume();
	}
}
