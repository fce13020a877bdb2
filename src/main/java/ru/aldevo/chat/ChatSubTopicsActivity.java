/*
 * Shows the topics of one section from get_chat_subtopics.php and loads them again on every
 * onResume, so changes made in EditTopicActivity appear on return. Opening a topic starts
 * ChatActivity with its id, name, last_id and count_unread, and forwards an incoming image share,
 * after which this screen closes. A move goes through ChatTopicsActivity under request code 1. A
 * delete or a move is sent to the server and applied to the local list at once.
 */
package ru.aldevo.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.locale.helper.LocaleWrapper;
import ru.aldevo.adapter.SubTopicsAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.SubTopic;
import ru.aldevo.sync.JsonLoadTask;
import ru.aldevo.sync.TopicDeleter;
import ru.aldevo.sync.TopicMoveRequest;
import ru.aldevo.util.AppHelper;

/**
 * The topics of one section (extras id_parent, name_parent). A topic opens its chat; the row
 * buttons delete, edit or move it, and the add button creates a topic in this section.
 */
public class ChatSubTopicsActivity extends AppCompatActivity {

    /**
     * Handed to SubTopicsAdapter as the same list; it is only refilled or trimmed in place.
     */
    private ArrayList<SubTopic> topics = new ArrayList<>();
    private SubTopicsAdapter adapter;
    /**
     * Section id from the id_parent extra, kept as a String. It is sent with each load, with each
     * new or edited topic, and it is compared with a move's target.
     */
    private String parentId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    private void loadTopics() {
        String url = AppHelper.getApiUrl(this) + "get_chat_subtopics.php?account=" + AppHelper.getAccount(this)
                + "&id_parent=" + parentId + "&locale=" + AppHelper.language + "&version=" + AppHelper.getPayVariant();
        new JsonLoadTask(this, url).execute();
    }

    public void handleTopicsResponse(String json) {
        // Empty text means the load failed: a toast is shown, and the old list stays.
        if (json.equals("")) {
            AppHelper.showToast(this, getString(R.string.check_internet_connection));
            return;
        }
        try {
            // message is read before clear, so a response without it leaves the list unchanged.
            JSONArray items = new JSONObject(json).getJSONArray("message");
            // Each load replaces the whole list.
            topics.clear();
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                SubTopic item = new SubTopic();
                item.setId(obj.getString("id"));
                item.setName(obj.getString("name"));
                item.setDescription(obj.getString("description"));
                item.setCountUnread(obj.getInt("count_unread"));
                item.setCountViewsAll(obj.getInt("count_views_all"));
                item.setCountSubscribers(obj.getInt("count_subscribers"));
                item.setCountAll(obj.getInt("count_all"));
                item.setIsNotify(obj.getInt("is_notify"));
                item.setAvatar(obj.getString("avatar"));
                item.setNick(obj.getString("nick"));
                item.setUserId(obj.getInt("id_user"));
                item.setIsMy(obj.getInt("is_my"));
                item.setIsPro(obj.getInt("is_pro"));
                item.setV1(obj.getInt("v1"));
                item.setV2(obj.getInt("v2"));
                item.setLastId(obj.getInt("last_id"));
                topics.add(item);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openChat(SubTopic item) {
        Intent intent = new Intent(this, ChatActivity.class);
        // id_topic goes as a String, which ChatActivity parses. last_id and count_unread set its
        // highlighting and its first scroll position.
        intent.putExtra("id_topic", item.getId());
        intent.putExtra("name_topic", item.getName());
        intent.putExtra("last_id", item.getLastId());
        intent.putExtra("count_unread", item.getCountUnread());
        // An image share goes on to the chat, which publishes it.
        intent.setAction(getIntent().getAction());
        intent.setType(getIntent().getType());
        intent.putExtra(Intent.EXTRA_STREAM, (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        startActivity(intent);
        // After a share this screen finishes, so Back from the chat does not return to the topic
        // choice.
        if (AppHelper.isImageShare(getIntent())) {
            finish();
        }
    }

    public void confirmDelete(final String topicId, final int position) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setTitle(R.string.action_delete)
                .setMessage(R.string.confirm_delete_record)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed right away, without waiting for the server, so
                        // position must index the current list.
                        new TopicDeleter(topicId, 1).sendTopicDelete(ChatSubTopicsActivity.this);
                        topics.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public void openEditTopic(SubTopic item) {
        Intent intent = new Intent(this, EditTopicActivity.class);
        // EditTopicActivity gets the topic's current fields, and the list refreshes in onResume on
        // return.
        intent.putExtra("id", item.getId());
        intent.putExtra("id_parent", parentId);
        intent.putExtra("name", item.getName());
        intent.putExtra("description", item.getDescription());
        intent.putExtra("is_pro", item.getIsPro());
        intent.putExtra("v1", item.getV1());
        intent.putExtra("v2", item.getV2());
        startActivity(intent);
    }

    /**
     * The section list opens in pick mode and returns the chosen section with the topic's id and
     * position.
     */
    public void openTopicMove(String topicId, int position) {
        Intent intent = new Intent(this, ChatTopicsActivity.class);
        // The id and position come back in the result, so the result alone tells which row moved.
        intent.putExtra("id", topicId);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String newParentId = data.getStringExtra("id_parent");
            int position = data.getIntExtra("position", -1);
            new TopicMoveRequest(newParentId, data.getStringExtra("id")).moveTopic(this);
            // In section "5", a topic moved to "8" is sent and its row removed; a move to "5"
            // sends the request but keeps the row. A position outside the list also keeps every
            // row.
            if (!newParentId.equals(parentId) && position >= 0 && position < topics.size()) {
                topics.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_subtopics);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        parentId = getIntent().getStringExtra("id_parent");
        TextView titleView = findViewById(R.id.tvTitleHeader);
        // A share arrives here to pick a topic, so the header asks for one instead of naming the
        // section.
        if (AppHelper.isImageShare(getIntent())) {
            titleView.setText(R.string.choose_topic);
        } else {
            titleView.setText(getIntent().getStringExtra("name_parent"));
        }

        ListView listView = findViewById(R.id.list);
        adapter = new SubTopicsAdapter(this, R.layout.item_chat_subtopics, topics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to topics, because the adapter shows this same list.
                openChat(topics.get(position));
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatSubTopicsActivity.this, EditTopicActivity.class);
                // An empty id opens EditTopicActivity to create a topic in this section.
                intent.putExtra("id", "");
                intent.putExtra("id_parent", parentId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also brings in the topics added or edited in EditTopicActivity.
        loadTopics();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow only closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
