/*
 * Form that creates or edits a chat topic; an empty "id" extra marks a new topic, otherwise the
 * name and description extras fill the fields. Text watchers show the OK button only while both
 * name and description hold text. OK sends the name, description, parent id and three 1/0 flags
 * through SetTopicTask. An edit closes the form right away. A new topic keeps the form until the
 * reply, then opens ChatActivity with the returned id and closes.
 */
package ru.aldevo.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.aldevo.R;
import ru.aldevo.sync.SetTopicTask;
import ru.aldevo.util.AppHelper;

public class EditTopicActivity extends AppCompatActivity
{  
    Toolbar toolbar;
    EditText nameEdit;
    EditText descriptionEdit;
    CheckBox proCheckBox;
    CheckBox v1CheckBox;
    CheckBox v2CheckBox;
    ImageButton okButton;

    /**
     * Empty means a new topic. onCreate replaces it with the "id" extra, and the reply handler in
     * submitTopic may set it to the id the server returned.
     */
    private String topicId = "";
    private String parentId = "";

    /**
     * One watcher is shared by both fields. Only afterTextChanged acts, and it re-checks both
     * fields on every edit of either one.
     */
    private void addTextWatchers() {
        TextWatcher mTextWatcher = new TextWatcher() {
            // these methods are here because of TextWatcher
            public void afterTextChanged(Editable s) {
                updateOkButton();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        nameEdit.addTextChangedListener(mTextWatcher);
        descriptionEdit.addTextChangedListener(mTextWatcher);
    }

    private void submitTopic(){
        final String topic = nameEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        boolean isPro = proCheckBox.isChecked();
        // The flags go to SetTopicTask as ints, 1 for checked and 0 for unchecked. A disabled or
        // hidden box still sends its checked state.
        int v1Int = v1CheckBox.isChecked() ? 1 : 0;
        int v2Int = v2CheckBox.isChecked() ? 1 : 0;
        // Fixed before the task starts, so the reply handler still knows this was a creation after
        // topicId is overwritten with the returned id.
        final boolean isNew = topicId.equals("");
        new SetTopicTask(this, topicId, parentId, topic, description, isPro?1:0, v1Int, v2Int) {
            @Override
            protected void onPostExecute(JSONObject result) {
                // Only a new topic waits for the task result, because its id is needed to open the
                // chat. An edit has closed the form already.
                if (!isNew) return;
                // A null result or a missing "id" key leaves topicId empty, so no chat opens and
                // the form just finishes.
                try {
                    if (result != null) {
                        topicId = result.getString("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // открываем чат созданной темы
                    if (!topicId.equals("")) {
                        Intent intent_chat = new Intent(getApplicationContext(), ChatActivity.class);
                        intent_chat.putExtra("id_topic", topicId);
                        intent_chat.putExtra("name_topic", topic);
                        intent_chat.putExtra("last_id", 0);
                        startActivity(intent_chat);
                    }
                }
                //завершаем работу данной формы
                finish();
            }
        }.execute();
        // The form of a new topic stays until the reply, with OK off so the topic is sent once.
        okButton.setEnabled(false);
        if (!isNew) finish();
    }

    /**
     * Only the two text fields decide. A name "News" with an empty description hides OK, and both
     * filled shows it. The checkbox clicks also call this, but they cannot change the outcome.
     */
    private void updateOkButton() {
        String topic = nameEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        if (topic.equals("") || description.equals("")) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleWrapper.wrap becomes the base context, so this screen's
        // resources are resolved through it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_edit_topic);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // "id_parent" is passed to SetTopicTask unchanged. Only a non-empty "id" loads the
        // existing name and description below.
        Intent intent = getIntent();
        topicId = intent.getStringExtra("id");
        parentId = intent.getStringExtra("id_parent");

        nameEdit = findViewById(R.id.etName);
        descriptionEdit = findViewById(R.id.etDescription);

        if (!topicId.equals("")) {
            nameEdit.setText(intent.getStringExtra("name"));
            descriptionEdit.setText(intent.getStringExtra("description"));
        }

        proCheckBox = findViewById(R.id.cbPro);

        // Paid users, admins and moderators see the box. For others it is hidden but still checked
        // from "is_pro", so that value is still sent on submit.
        if (AppHelper.isPayed || AppHelper.isAdmin || AppHelper.isModerator) {
            proCheckBox.setVisibility(View.VISIBLE);
        } else {
            proCheckBox.setVisibility(View.GONE);
        }

        proCheckBox.setChecked(intent.getIntExtra("is_pro", 0) == 1);

        proCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOkButton();
            }
        });

        int v1 = intent.getIntExtra("v1",0);
        int v2 = intent.getIntExtra("v2",0);
        // A pay variant of 1 disables the v1 box and 2 disables the v2 box. A disabled box keeps
        // the value from the extras and still sends it.
        boolean is_v1_Admin = AppHelper.getPayVariant() == 1;
        boolean is_v2_Admin = AppHelper.getPayVariant() == 2;

        v1CheckBox = findViewById(R.id.cbV1);
        v1CheckBox.setEnabled(!is_v1_Admin);
        v1CheckBox.setChecked(v1 == 1);
        v1CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOkButton();
            }
        });

        v2CheckBox = findViewById(R.id.cbV2);
        v2CheckBox.setEnabled(!is_v2_Admin);
        v2CheckBox.setChecked(v2 == 1);
        v2CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOkButton();
            }
        });

        okButton = findViewById(R.id.ibOk);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitTopic();
            }
        });

        // The watchers are attached after the prefill above, so filling the fields does not run
        // updateOkButton. The button keeps its layout visibility until the first edit.
        addTextWatchers(); // установим обработчики для полей ввода
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the form without submitting anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
