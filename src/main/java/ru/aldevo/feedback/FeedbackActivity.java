/*
 * Shows a feedback conversation from the local feedback table and adds messages to it: text from
 * the send button, or a picture with an optional caption chosen through ImageChooserActivity. Each
 * new message is inserted, the list is reread, and FeedbackUpload starts on a new thread. Results
 * come back through a receiver for "ru.aldevo.feedback" broadcasts, registered in onCreate and
 * unregistered in onDestroy. The database opens in onCreate through BabyDatabase and closes in
 * onDestroy. The static active flag tells other code whether an instance is in the foreground.
 */
package ru.aldevo.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import lib.locale.helper.LocaleWrapper;
import ru.aldevo.adapter.FeedbackAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.model.FeedbackMessage;
import ru.aldevo.sync.FeedbackUpload;
import ru.aldevo.sync.FileUploadTask;
import ru.aldevo.util.AppHelper;

/**
 * The conversation with the developers kept in the feedback table: a user's own one, or for the
 * admin the one of user id_user. A new message is stored with date_edit NULL and sent by
 * FeedbackUpload; its "ru.aldevo.feedback" broadcasts reload the list and upload an attached picture.
 */
public class FeedbackActivity extends AppCompatActivity {
    /**
     * True between onResume and onPause; reported back to FeedbackDownload's "check_active" broadcast.
     */
    public static Boolean active = false;
    /**
     * Handed to FeedbackAdapter once in onCreate and only refilled in place by loadMessages, which
     * then notifies the adapter.
     */
    private ArrayList<FeedbackMessage> messages = new ArrayList<>();
    private FeedbackAdapter adapter;
    private EditText messageEdit;
    private SQLiteDatabase database;
    private BabyDatabase dbHelper;
    private BroadcastReceiver receiver;
    /**
     * From the "is_admin" extra, or AppHelper.isAdmin when the extra is absent; it chooses the
     * query filter and the is_admin value of new messages.
     */
    private boolean isAdmin;
    /**
     * The owner of the conversation from the "id_user" extra, 0 when absent; it is stored on new
     * messages and filters the admin's query.
     */
    private int userId;
    /**
     * Compared with a broadcast's "account" extra to decide whether this screen counts as showing
     * that conversation.
     */
    private String account;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Calls notifyDataSetChanged at the end, so it may only run after onCreate has created the
     * adapter.
     */
    private void loadMessages() {
        Cursor cursor = null;
        messages.clear();
        try {
            // Unsent rows (date_edit NULL) come last, after the sent ones in date order.
            cursor = database.rawQuery("select * from feedback where del=0" + (isAdmin ? " and id_user=?" : "")
                    + " order by date_edit is null, date_edit, id", isAdmin ? new String[]{Integer.toString(userId)} : null);
            if (cursor.moveToFirst()) {
                do {
                    messages.add(new FeedbackMessage(
                            cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("message")),
                            cursor.getString(cursor.getColumnIndex("src")),
                            cursor.getString(cursor.getColumnIndex("date_edit")),
                            cursor.getInt(cursor.getColumnIndex("is_admin")),
                            cursor.getInt(cursor.getColumnIndex("id_user")),
                            cursor.getInt(cursor.getColumnIndex("del"))));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Runs even after a failed query, so the adapter reflects the cleared or partly filled
        // list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call starts a new thread, and FeedbackUpload gets this activity as its context.
     */
    private void syncInBackground() {
        new Thread(new Runnable() {
            public void run() {
                new FeedbackUpload().sync(FeedbackActivity.this);
            }
        }).start();
    }

    /**
     * src is the local path of an attached picture, or null.
     */
    private void addMessage(String text, String src) {
        ContentValues cv = new ContentValues();
        cv.put("message", text);
        cv.put("src", src);
        // is_admin records which side wrote the message; id_user keeps it in the conversation of
        // userId.
        cv.put("is_admin", isAdmin ? 1 : 0);
        cv.put("id_user", userId);
        // A failed insert is only logged; the list is still reread and the upload still starts.
        try {
            database.insert("feedback", null, cv);
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        }
        // The reload comes before the upload, so the new message shows at once among the unsent
        // rows at the bottom.
        loadMessages();
        syncInBackground();
    }

    private void registerFeedbackReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The status checks are separate ifs, so each recognised status is handled on its
                // own and unknown ones are ignored.
                String status = intent.getStringExtra("status");
                if ("check_active".equals(status)) {
                    // An open conversation of that account shows the new message itself, so
                    // FeedbackDownload posts no notification.
                    getResultExtras(true).putBoolean("active", active && account != null && account.equals(intent.getStringExtra("account")));
                }
                if ("receive_message".equals(status) || "new_message".equals(status)) {
                    loadMessages();
                }
                // The message is on the server now; its picture is stored there as <id_server>.jpg.
                if ("send_image".equals(status)) {
                    // The task gets the local path of the picture, the upload endpoint under the
                    // API url, and the remote file name.
                    new FileUploadTask(FeedbackActivity.this, intent.getStringExtra("src"),
                            AppHelper.getApiUrl(FeedbackActivity.this) + "images/feedback/upload_file.php",
                            intent.getStringExtra("id_server") + ".jpg").execute();
                }
            }
        };
        IntentFilter filter = new IntentFilter("ru.aldevo.feedback");
        // The three-argument registerReceiver exists from API 26, where RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker started by ibPhoto; a result without a "file" path is
        // ignored, and a missing description becomes an empty message.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("file") != null) {
            addMessage(AppHelper.firstNonNull(data.getStringExtra("description"), ""), data.getStringExtra("file"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        isAdmin = intent.getBooleanExtra("is_admin", AppHelper.isAdmin);
        userId = intent.getIntExtra("id_user", 0);
        // The admin sees whose conversation this is and whether that user has paid.
        if (isAdmin) {
            ((TextView) findViewById(R.id.tvTitleHeader)).setText(account + (intent.getIntExtra("is_payed", 0) == 1 ? " (PRO)" : ""));
        }

        dbHelper = new BabyDatabase(this);
        dbHelper.open();
        database = dbHelper.db;
        // The admin has now read this user's new messages.
        if (isAdmin) {
            // Resets that user's unread counter in feedback_users.
            database.execSQL("update feedback_users set cnt=0 where id_user=?", new Object[]{userId});
        }

        ListView listView = findViewById(R.id.list);
        adapter = new FeedbackAdapter(this, messages, account);
        listView.setAdapter(adapter);

        messageEdit = findViewById(R.id.etMessage);
        findViewById(R.id.ibSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is not sent; the field is cleared before the insert.
                String text = messageEdit.getText().toString().trim();
                if (!text.equals("")) {
                    messageEdit.setText("");
                    addMessage(text, null);
                }
            }
        });
        findViewById(R.id.ibPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooser = new Intent(FeedbackActivity.this, ImageChooserActivity.class);
                chooser.putExtra("tip", "1");
                // Request code 1 is what onActivityResult checks for.
                startActivityForResult(chooser, 1);
            }
        });

        // The receiver is registered before the first upload starts, so broadcasts from that
        // upload, such as send_image, are received.
        registerFeedbackReceiver();
        loadMessages();
        // Messages that could not be sent before go out now.
        syncInBackground();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and cleared before super.onPause.
        active = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the database, both opened in onCreate.
        unregisterReceiver(receiver);
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
