/*
 * Profile editor: onCreate fetches the profile with UserInfoTask, and loadProfile fills the
 * avatar, nick, locality, two checkboxes and birthday. saveProfile sends these fields through
 * UserInfoUpdater on a new thread, converting the shown birthday back to storage form. Tapping a
 * loaded avatar opens ImageChooserActivity. onActivityResult crops the chosen file square with
 * UCrop into the cache under the account's name, uploads it with FileUploadTask and reloads the
 * avatar. Birthdays are shown as dd.MM.yyyy and stored as yyyy-MM-dd.
 */
package ru.aldevo.chat;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.aldevo.R;
import ru.aldevo.sync.FileUploadTask;
import ru.aldevo.sync.UserInfoTask;
import ru.aldevo.sync.UserInfoUpdater;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.util.AppHelper;

/**
 * Profile screen. It loads the user's data on create and, once loaded, saves it when leaving by
 * Back or the toolbar home button.
 */
public class UserActivity extends AppCompatActivity {
    private ImageView avatarView;
    private EditText nickEdit;
    private EditText localityEdit;
    private CheckBox onlyMyNotifyBox;
    private CheckBox showChildrenNamesBox;
    private TextView birthdayView;
    /**
     * Folder under the API URL for both the upload script and the avatar image, e.g. API URL +
     * "images/avatars/" + account + ".jpg".
     */
    private String avatarFolder = "images/avatars/";
    /** Set once the whole profile has been shown; until then leaving sends nothing, so the stored one stays. */
    private boolean profileLoaded = false;

    // format of stored dates
    final SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    // format shown to the user
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * The thread is started and not waited for, so the finish() that follows each call does not
     * block on the update. The views are read inside the thread at the moment it runs.
     * UserInfoUpdater gets this activity as its context.
     */
    private void saveProfile() {
        if (!profileLoaded) return;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String birth_date = "";

                try {
                    // An empty birthday is sent as "". Otherwise the shown date is converted, e.g.
                    // "05.03.1990" becomes "1990-03-05". If parsing fails, the stack trace is
                    // printed and "" is sent.
                    if (!birthdayView.getText().toString().equals("")) {
                        String date_string = birthdayView.getText().toString();
                        Date date = displayDateFormat.parse(date_string);
                        birth_date = storageDateFormat.format(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String new_nick = nickEdit.getText().toString();
                String new_locality = localityEdit.getText().toString();
                // Both checkboxes are sent as the strings "1" or "0", the same form loadProfile
                // reads them in.
                String new_is_only_my_notify = onlyMyNotifyBox.isChecked() ? "1" : "0";
                String new_is_show_children_names = showChildrenNamesBox.isChecked() ? "1" : "0";

                UserInfoUpdater userInfoUpdater = new UserInfoUpdater(new_nick, birth_date, new_locality, new_is_only_my_notify, new_is_show_children_names);
                userInfoUpdater.updateUserInfo(UserActivity.this);
            }});
        thread.start();
    }

    private void loadAvatar(ImageView imageView_avatar, String new_avatar_url) {
        // A null URL leaves the view as it is and attaches no click handler, so the avatar cannot
        // be changed from this screen.
        if (new_avatar_url == null)
            return;

        // nextInt(10) appends a value from 0 to 9, e.g. "...avatar.jpg?a=7". The image is scaled
        // to fill the view and cropped at the center.
        RequestCreator request = Picasso.get().load(new_avatar_url + "?a=" + new Random().nextInt(10));
        request.fit();
        request.centerCrop();
        // Both callbacks are empty, so a failed load leaves the view unchanged and logs nothing.
        request.into(imageView_avatar, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });

        // Request code 1 routes the chooser's reply to the first case of onActivityResult. The
        // "tip" extra is passed as the string "1".
        imageView_avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, ImageChooserActivity.class);
                intent.putExtra("tip", "1");
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Fills the views with the profile that UserInfoTask returned. A missing JSON key stops filling
     * at that field, but the date picker handler is attached either way.
     */
    private void loadProfile(JSONObject result) {
        // Stays null unless a non-empty birthday parsed. When null, the picker opens on today's
        // date.
        Date birthday = null;
        if (result != null) {
            try {
                loadAvatar(avatarView, result.getString("avatar"));
                nickEdit.setText(result.getString("nick"));
                localityEdit.setText(result.getString("locality"));
                onlyMyNotifyBox.setChecked(result.getString("is_only_my_notify").equals("1"));
                showChildrenNamesBox.setChecked(result.getString("is_show_children_names").equals("1"));

                String birthday_str = "";

                // An empty stored birthday shows as an empty field. A stored "1990-03-05" shows as
                // "05.03.1990".
                if (!result.getString("birthday").equals("")) {
                    birthday = storageDateFormat.parse(result.getString("birthday"));
                    birthday_str = displayDateFormat.format(birthday);
                }

                birthdayView.setText(birthday_str);
                // Reached only when every key was present and the birthday parsed. After an
                // exception above, saving stays off for the life of this screen.
                profileLoaded = true;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Copied into a final local so the click handler can read it. It is fixed at load time, so
        // reopening the picker after choosing a new date still starts from the loaded birthday.
        final Date finalBirthday = birthday;
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mcurrentDate = Calendar.getInstance();
                if ( finalBirthday != null )
                    mcurrentDate.setTime( finalBirthday);
                // Calendar months run from 0 for January, the same scale DatePickerDialog takes
                // and returns, so no offset is needed in either direction.
                Integer mYear = mcurrentDate.get(Calendar.YEAR);
                Integer mMonth = mcurrentDate.get(Calendar.MONTH);
                Integer mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(UserActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar mcal = Calendar.getInstance();
                        // Only the text changes here. The chosen date reaches the server only when
                        // saveProfile parses this text back.
                        mcal.set(selectedyear, selectedmonth, selectedday);

                        birthdayView.setText(displayDateFormat.format(mcal.getTime()));
                    }
                }, mYear, mMonth, mDay);
                // Hides the calendar widget and leaves only the picker's spinner fields.
                mDatePicker.getDatePicker().setCalendarViewShown(false);
                mDatePicker.setTitle(R.string.set_date);
                mDatePicker.show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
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

    /**
     * Two steps share this handler. Request 1 brings the chooser's "file" path and starts the
     * crop, and UCrop's own request code comes back after cropping. Any result other than
     * RESULT_OK, including a cancelled crop, only logs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = Uri.fromFile(new File(data.getStringExtra("file")));
                    // The crop is written to the cache as the account name plus ".jpg", the same
                    // name the upload and the avatar URL use, so each new crop replaces the
                    // previous file.
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), AppHelper.getAccount(this) + ".jpg"));
                    UCrop uCrop = UCrop.of(uri, destinationUri);
                    // The crop is square and scaled to at most 512 by 512 pixels.
                    uCrop.withAspectRatio(1.0F, 1.0F);
                    uCrop.withMaxResultSize(512, 512);

                    uCrop.start(this);
                    break;
                case UCrop.REQUEST_CROP:
                    // The path is rebuilt from the same cache name, not read from the returned
                    // intent.
                    String cropPath = Uri.fromFile(new File(getCacheDir(), AppHelper.getAccount(this) + ".jpg")).getPath();

                    if (cropPath.equals(""))
                        break;

                    // Uploads to upload_file.php in the avatar folder under the account's file
                    // name, e.g. account "u42" gives "u42.jpg".
                    new FileUploadTask(this, cropPath, AppHelper.getApiUrl(this) + avatarFolder + "upload_file.php", AppHelper.getAccount(this) + ".jpg") {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Only a "success" reply clears Picasso's entry for the avatar URL
                            // and reloads it. A failed upload leaves the previous avatar shown.
                            if (result.equals("success")) { // указываем программе взять картинку по новому пути - очищаем кэш
                                Picasso.get().invalidate(AppHelper.getApiUrl(UserActivity.this) + avatarFolder + AppHelper.getAccount(UserActivity.this) + ".jpg");
                                loadAvatar(avatarView, AppHelper.getApiUrl(UserActivity.this) + avatarFolder + AppHelper.getAccount(UserActivity.this) + ".jpg");
                            }
                        }
                    }.execute();

                    break;
            }
        } else {
            Log.i("TAG", "Nothing happened");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        nickEdit = findViewById(R.id.etNick);
        localityEdit = findViewById(R.id.etLocality);
        avatarView = findViewById(R.id.ivAvatar);
        onlyMyNotifyBox = findViewById(R.id.cbOnlyMyNotify);
        showChildrenNamesBox = findViewById(R.id.cbShowChildrenNames);
        birthdayView = findViewById(R.id.etBirthday);

        // Runs on each creation of the screen. Until its reply reaches loadProfile and every field
        // is filled, saving stays off.
        new UserInfoTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                loadProfile(result);
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, by returning true, instead of using the default handling. It
        // starts the save and finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            saveProfile();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow saves the same way as Back before closing the screen.
                saveProfile();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
