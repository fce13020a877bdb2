/*
 * The input line works in three modes held in replyId and editId: a new message, an answer or an
 * edit, and clearInput returns it to a new message. Every reload rebuilds the whole list,
 * highlights the messages above lastId and reports the new highest id through ChatViewUpdater. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package ru.aldevo.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import ru.aldevo.adapter.ChatAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.model.UserChild;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.model.ChatMessage;
import ru.aldevo.sync.ChatDeleteRequest;
import ru.aldevo.sync.ChatMessageEditSender;
import ru.aldevo.sync.NewChatMessageSender;
import ru.aldevo.sync.ChatViewUpdater;
import ru.aldevo.sync.FileUploadTask;
import ru.aldevo.sync.JsonLoadTask;
import ru.aldevo.sync.UserBanRequest;
import ru.aldevo.util.AppHelper;

/**
 * The messages of one topic, or the answers to one message when id_parent is set. They come from
 * get_chat.php through JsonLoadTask. A new message goes out through NewChatMessageSender and an edit
 * through ChatMessageEditSender; their "ru.aldevo.chat" broadcast reloads the list or reports the error.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Handed to ChatAdapter as the same list; it is only cleared, refilled and trimmed in place,
     * never replaced, so the adapter keeps seeing it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private EditText messageEdit;
    private LinearLayout replyLayout;
    private TextView replyView;
    private BroadcastReceiver receiver;

    private Integer topicId;
    /**
     * 0 means the topic itself; any other value shows the answers to that message and becomes the
     * default parent of new answers.
     */
    private int parentId;
    /**
     * Highest message id seen. It starts from the last_id extra and only grows, after a load that
     * brings a higher id.
     */
    private int lastId;
    /**
     * Unread count from the extra. It is used once, for the first scroll position, and then set to
     * 0.
     */
    private int countUnread;
    /**
     * The user's own id, taken from the last response and passed on to ChatViewUpdater.
     */
    private int userId = 0;
    /**
     * The message answered through replyTo, or null.
     */
    private String replyId = null;
    /**
     * The own message being changed through editMessage, or null when a new one is written.
     */
    private String editId = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context of this screen uses the locale chosen in LocaleWrapper; before
        // LocaleWrapper.init it is the base context unchanged.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    private void loadChat() {
        // Asks for the whole thread again, not only new messages; this runs on the first open,
        // after each sent message and after each picture upload.
        String url = AppHelper.getApiUrl(this) + "get_chat.php?account=" + AppHelper.getAccount(this)
                + "&id_topic=" + topicId + "&id_parent=" + parentId + "&version=" + AppHelper.getPayVariant();
        new JsonLoadTask(this, url).execute();
    }

    /**
     * src is relative to images/chat/ under the API url; "" means no picture.
     */
    private String chatImageUrl(String src) {
        return src.equals("") ? "" : AppHelper.getApiUrl(this) + "images/chat/" + src;
    }

    public void onChatLoaded(String json) {
        // An empty string stands for a failed load: only a toast is shown, and the list on screen
        // stays as it was.
        if (json.equals("")) {
            AppHelper.showToast(this, getString(R.string.check_internet_connection));
            return;
        }
        try {
            // Both top-level keys are read before clear, so a response missing either one leaves
            // the shown list as it was.
            JSONObject result = new JSONObject(json);
            JSONArray items = result.getJSONArray("message");
            userId = result.getInt("id_user");
            int maxId = 0;
            messages.clear();
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                ChatMessage record = new ChatMessage();
                record.setId(obj.getString("id"));
                record.setUserId(obj.getString("id_user"));
                record.setNick(obj.getString("nick"));
                record.setAccount(obj.getString("account"));
                record.setLocality(obj.getString("locality"));
                record.setDateEdit(obj.getString("date_edit"));
                record.setAvatar(obj.getString("avatar"));
                record.setImageUrl(chatImageUrl(obj.getString("src")));
                record.setMessage(obj.getString("message"));
                record.setParentId(obj.getString("id_parent"));
                record.setParentNick(obj.getString("parent_nick"));
                record.setParentMessage(obj.getString("parent_message"));
                record.setParentImageUrl(chatImageUrl(obj.getString("parent_src")));
                record.setLiked(obj.getInt("heart") == 1);
                record.setLikes(obj.getInt("likes"));
                record.setCountAnswers(obj.getInt("count_answers"));
                record.setAge(obj.getInt("age"));
                record.setIsPayed(obj.getInt("is_payed"));
                record.setIsOnline(obj.getInt("is_online"));
                record.setIsPresent(obj.getInt("is_present"));
                record.setIsMy(obj.getInt("is_my"));
                record.setIsBanned(obj.getInt("is_banned"));
                ArrayList<UserChild> children = new ArrayList<>();
                JSONArray kids = obj.getJSONArray("children");
                for (int k = 0; k < kids.length(); k++) {
                    UserChild child = new UserChild();
                    child.setSex(kids.getJSONObject(k).getInt("sex"));
                    child.setName(kids.getJSONObject(k).getString("name"));
                    children.add(child);
                }
                record.setChildren(children);
                // Messages newer than the last one viewed are highlighted once.
                int id = obj.getInt("id");
                // lastId 0, on a first visit, highlights nothing. With lastId 40 and ids 38 to 45,
                // ids 41 to 45 are marked; lastId then becomes 45, so the next reload marks only
                // ids above 45.
                record.setHighlighted(lastId > 0 && id > lastId);
                maxId = Math.max(maxId, id);
                messages.add(record);
            }
            adapter.notifyDataSetChanged();
            // The first load opens at the first unread message, later loads at the newest one.
            listView.setSelection(Math.max(0, messages.size() - Math.max(countUnread, 1)));
            // Setting it to 0 makes later loads use max(countUnread, 1) = 1, which is the last
            // row. With 20 messages and 5 unread, the first load selects row 15 and later loads
            // select row 19; an empty list selects row 0.
            countUnread = 0;
            // Only a higher id is reported, so a reload that brings nothing new sends no view
            // update.
            if (maxId > lastId) {
                lastId = maxId;
                new ChatViewUpdater(userId, topicId, maxId).sendViewUpdate(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInputNote(String text) {
        // Shows the quoted or edited text above the input and puts the cursor after the prefilled
        // text.
        replyView.setText(text);
        replyLayout.setVisibility(View.VISIBLE);
        messageEdit.requestFocus();
        messageEdit.setSelection(messageEdit.getText().length());
    }

    private void clearInput() {
        // Leaves the typed text as it is; the callers that start over clear messageEdit
        // themselves.
        replyId = null;
        editId = null;
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * An answer goes under the replied message, otherwise under the thread's message; null (sent as
     * the text "null") in a topic.
     */
    private String answerParentId() {
        // With parentId 7 and no reply this gives "7"; a reply to message 12 gives "12" in a topic
        // and in a thread alike.
        return (replyId != null) ? replyId : ((parentId != 0) ? Integer.toString(parentId) : null);
    }

    private void sendMessage() {
        final String text = messageEdit.getText().toString().trim();
        // Empty input, or input of whitespace only, sends nothing.
        if (text.equals("")) {
            return;
        }
        // An edit is sent on this thread. The input stays in edit mode until the send_message
        // broadcast clears it.
        if (editId != null) {
            new ChatMessageEditSender(editId, text).send(this);
            return;
        }
        // The parent is read now, on the UI thread, so the background send uses the reply target
        // as it was when Send was tapped.
        final String parent = answerParentId();
        // Only a new message is sent from a separate thread; the text and the reply mode are
        // cleared later, by the broadcast receiver.
        new Thread(new Runnable() {
            public void run() {
                new NewChatMessageSender(text, topicId, parent).send(ChatActivity.this);
            }
        }).start();
    }

    /**
     * A picture is uploaded as a message of its own, with the chooser's description as its text.
     */
    private void sendPicture(String file, String description) {
        // A null description is sent as an empty, URL-encoded message text.
        String url = AppHelper.getApiUrl(this) + "images/chat/upload_file.php?account=" + AppHelper.getAccount(this)
                + "&id_topic=" + topicId + "&id_parent=" + answerParentId()
                + "&message=" + AppHelper.urlEncode(AppHelper.firstNonNull(description, ""));
        // The upload name is the current time in milliseconds plus ".jpg". The chat reloads after
        // the task ends, whatever its result.
        new FileUploadTask(this, file, url, System.currentTimeMillis() + ".jpg") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                loadChat();
            }
        }.execute();
    }

    private void openImageChooser(Intent share) {
        Intent intent = new Intent(this, ImageChooserActivity.class);
        // tip "1" is a plain pick; tip "4" passes the shared picture's action, type and stream to
        // the chooser. Both come back to onActivityResult under request code 1.
        intent.putExtra("tip", (share == null) ? "1" : "4");
        if (share != null) {
            intent.setAction(share.getAction());
            intent.setType(share.getType());
            intent.putExtra(Intent.EXTRA_STREAM, (Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        startActivityForResult(intent, 1);
    }

    public void showParentMessage(String id) {
        // Scrolls to the first message with that id and highlights it; an id that is not in the
        // loaded list does nothing.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(id)) {
                messages.get(i).setHighlighted(true);
                adapter.notifyDataSetChanged();
                listView.setSelection(i);
                return;
            }
        }
    }

    public void replyTo(ChatMessage record) {
        // Clearing first drops any edit in progress, so replyId and editId are never both set.
        clearInput();
        replyId = record.getId();
        // The text starts with "<nick>, ", which ChatAdapter strips when it shows the quote.
        messageEdit.setText(record.getNick() + ", ");
        showInputNote(record.getNick() + ": " + record.getMessage());
    }

    public void editMessage(String id, String text, int position) {
        // Drops a pending reply; both the input and the note above it show the current text to be
        // changed.
        clearInput();
        editId = id;
        messageEdit.setText(text);
        showInputNote(text);
    }

    public void deleteMessage(final String id, final int position) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setTitle(R.string.action_delete)
                .setMessage(R.string.confirm_delete_record)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed at once, without waiting for the server, so position
                        // must index the current list.
                        new ChatDeleteRequest(id, 1).send(ChatActivity.this);
                        messages.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public void banUser(String userId, boolean banOn) {
        new UserBanRequest(userId, banOn).sendBanned(this);
        // Every loaded message of that user gets the new ban state, not only the one that was
        // tapped.
        for (ChatMessage record : messages) {
            if (record.getUserId().equals(userId)) {
                record.setIsBanned(banOn ? 1 : 0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void registerChatReceiver() {
        // Any other status is ignored. send_message empties the input, leaves reply or edit mode
        // and reloads the list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                if ("send_message".equals(status)) {
                    messageEdit.setText("");
                    clearInput();
                    loadChat();
                }
                if ("send_message_error".equals(status)) {
                    AppHelper.showToast(ChatActivity.this, getString(R.string.check_internet_connection));
                }
            }
        };
        IntentFilter filter = new IntentFilter("ru.aldevo.chat");
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, does nothing for either request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Request code 1 comes from the image chooser; a result without the file extra sends
        // nothing.
        if (requestCode == 1 && data.getStringExtra("file") != null) {
            sendPicture(data.getStringExtra("file"), data.getStringExtra("description"));
        }
        // The slideshow returns its pictures with the likes changed there.
        if (requestCode == 3) {
            ArrayList<SlideshowImage> images = (ArrayList<SlideshowImage>) data.getBundleExtra("bundle").getSerializable("images");
            // Likes are copied onto each loaded message whose id matches a picture; pictures of
            // messages that are not loaded are skipped.
            for (SlideshowImage image : images) {
                for (ChatMessage record : messages) {
                    if (record.getId().equals(image.getId())) {
                        record.setLiked(image.isLiked());
                        record.setLikes(image.getLikes());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        // id_topic arrives as a String (topic lists, EditTopicActivity) or an Integer (ChatAdapter,
        // the slideshow).
        topicId = Integer.parseInt(String.valueOf(intent.getExtras().get("id_topic")));
        // Each of these int extras defaults to 0, which means a topic view, no highlighting and a
        // first scroll to the newest message.
        parentId = intent.getIntExtra("id_parent", 0);
        lastId = intent.getIntExtra("last_id", 0);
        countUnread = intent.getIntExtra("count_unread", 0);
        CharSequence userName = intent.getCharSequenceExtra("name_user");
        TextView titleView = findViewById(R.id.tvTitleHeader);
        // The title reads "name: topic" when name_user is given, otherwise just the topic name.
        titleView.setText((userName == null ? "" : userName + ": ") + intent.getStringExtra("name_topic"));

        listView = findViewById(R.id.list);
        // The adapter gets the same messages list and the topic id.
        adapter = new ChatAdapter(this, R.layout.item_chat, R.id.tvMessage, messages, topicId);
        listView.setAdapter(adapter);

        messageEdit = findViewById(R.id.etMessage);
        replyLayout = findViewById(R.id.llReply);
        replyView = findViewById(R.id.tvReply);
        findViewById(R.id.ibSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        findViewById(R.id.ibReplyCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also empties the text, which clearInput alone leaves in place.
                messageEdit.setText("");
                clearInput();
            }
        });
        findViewById(R.id.ibPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageChooser(null);
            }
        });

        // The receiver stays registered from here until onDestroy unregisters it.
        registerChatReceiver();
        loadChat();

        // A picture shared from another app comes here through the topic lists and is published.
        if (savedInstanceState == null && AppHelper.isImageShare(intent)) {
            // Skipped when the activity is recreated with saved state, so a rotation does not open
            // the chooser a second time.
            openImageChooser(intent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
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
