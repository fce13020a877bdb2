/*
 * Lets the user pick one image from the gallery or the camera through the multipicker library,
 * shows its thumbnail with Picasso, and returns it in the activity result with a date, a
 * description and a main flag. The caller's "tip" extra chooses the mode in onCreate: 1 and 4 hide
 * the date, 4 also hides both pick buttons, 2 prefills today's date, and 3 edits an existing item
 * whose id, date, description and file arrive in the intent. Pick buttons first pass permission
 * checks, whose request codes lead back through onRequestPermissionsResult. The picker then
 * answers through onActivityResult and the ImagePickerCallback methods. filePath and thumbPath
 * survive recreation through the saved instance state.
 */
package ru.aldevo.images;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

public class ImageChooserActivity extends AppCompatActivity implements com.kbeanie.multipicker.api.callbacks.ImagePickerCallback {
    /**
     * Dates enter and leave the activity as yyyy-MM-dd (isoFormat) but are shown and typed as
     * dd.MM.yyyy (displayFormat). finishWithResult and the tip 3 branch of onCreate convert
     * between the two.
     */
    final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    final SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * This is the path returned as the "file" extra. It comes from the tip 3 extra, the camera
     * picker's target path or the chosen image's original path, whichever was set last.
     */
    private String filePath;
    /**
     * The thumbnail shown in thumbnailView, saved under "picker_path".
     */
    private String thumbPath;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * Stays empty unless tip 3 supplies an "id", and is echoed back unchanged in the result.
     */
    private String itemId = "";
    private CheckBox mainCheckBox;
    private EditText dateEdit;
    private EditText descriptionEdit;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private ImageButton okButton;

    /**
     * Returns the image's date in displayFormat, or "" when none is found. A "file" URI uses the
     * file's last-modified time. A "content" URI queries the provider and reads a "last_modified"
     * column from the first row if that column exists. Other schemes, a missing file, an empty
     * cursor or a PickerException all give "".
     */
    private String getDateFromUri(Uri uri) {
        String result = "";
        if (uri.toString().startsWith("file")) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                result = displayFormat.format(new Date(file.lastModified()));
            }
        } else if (uri.toString().startsWith("content")) {
            Cursor returnCursor = null;
            try {
                returnCursor = getContentResolver().query(uri, null, null, null, null);
                com.kbeanie.multipicker.utils.StreamHelper.verifyCursor(uri, returnCursor);

                if (returnCursor.moveToFirst()) {
                    if (returnCursor.getColumnIndex("last_modified") != -1) {
                        long timeStamp = returnCursor.getLong(returnCursor.getColumnIndex("last_modified"));
                        // DateFormat.format accepts a Number as epoch milliseconds, so the long
                        // converts directly.
                        result = displayFormat.format(timeStamp);
                    }
                }
            } catch (com.kbeanie.multipicker.api.exceptions.PickerException e) {

            } finally {
                // Runs even when the query or the cursor check throws, so the cursor is closed on
                // every path.
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Acts only when the launching intent has an action, a type and extras; the library then
     * reports back through onImagesChosen or onError. The picker is created lazily, so an existing
     * one is reused.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getType() != null) {
            if (intent.getExtras() != null) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(intent);
            }
        }
    }

    /**
     * A local file is loaded through a file URI and skips Picasso's network cache. Any other
     * string goes to Picasso as given and skips the memory cache. fit() scales the image to the
     * ImageView's measured size, and the placeholder shows until the load ends. The callback only
     * logs.
     */
    private void loadImage(final ImageView imageView, String filePath) {
        final File fileToCheck = new File(filePath);
        final String path = filePath;
        RequestCreator targetRef;
        if (fileToCheck.isFile()) {
            targetRef = Picasso.get().load(Uri.fromFile(fileToCheck));
        } else {
            targetRef = Picasso.get().load(filePath);
        }

        targetRef.fit();
        targetRef.centerInside();
        targetRef.placeholder(R.drawable.progress_animation);
        if (!fileToCheck.isFile()) {
            targetRef.memoryPolicy(MemoryPolicy.NO_CACHE);
        } else {
            targetRef.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        targetRef.into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Log.d("Picasso", "loaded successfully " + path);
            }

            @Override
            public void onError(Exception e) {
                Log.d("Picasso", "loading error " + path);
            }
        });
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts the request under the
     * given code and returns false, and the flow resumes in onRequestPermissionsResult.
     */
    private boolean ensureCameraPermission(int permissionRequestCode) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            Log.v("ICA", "Permission camera storage is revoked");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    permissionRequestCode);
            return false;
        } else {
            Log.v("ICA", "Permission camera storage is granted");
            return true;
        }
    }

    private boolean ensureStoragePermission(int permissionRequestCode) {
        // On API 29 and above the write permission is not checked and the method returns true at
        // once. Below that it works like ensureCameraPermission, but for WRITE_EXTERNAL_STORAGE.
        if (android.os.Build.VERSION.SDK_INT < 29 && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            Log.v("ICA", "Permission write storage is revoked");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
            return false;
        } else {
            Log.v("ICA", "Permission write storage is granted");
            return true;
        }
    }

    /**
     * Builds the result intent from the current fields and finishes with RESULT_OK. The shown date
     * is converted from displayFormat to isoFormat, and an empty field stays "". If parsing
     * throws, the extras after "file" (date, description, is_main) are not added, but the result
     * is still RESULT_OK.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        try {
            resultIntent.putExtra("id", itemId);
            resultIntent.putExtra("file", filePath);
            String dateString = dateEdit.getText().toString();
            String date = "";
            if (!dateString.equals("")) {
                Date d = displayFormat.parse(dateString);
                date = isoFormat.format(d);
            }
            resultIntent.putExtra("date", date);
            resultIntent.putExtra("description", AppHelper.firstNonNull(descriptionEdit.getText().toString(), ""));
            // is_main is sent as an int, 1 or 0, the same form onCreate reads it in.
            resultIntent.putExtra("is_main", mainCheckBox.isChecked() ? 1 : 0);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * The progress bar stays visible until onImageChosen or onError hides it.
     */
    public void startGalleryPick() {

        progressBar.setVisibility(View.VISIBLE);

        // A fresh picker is built on every gallery pick, so these settings apply each time. Its
        // result arrives through onActivityResult.
        imagePicker = new ImagePicker(this);
        imagePicker.setFolderName("aldevo");
        imagePicker.setRequestId(1234);
        imagePicker.ensureMaxSize(1024, 768);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        Bundle extras = new Bundle();
        extras.putInt("android.intent.extras.CAMERA_FACING", 1);
        imagePicker.setCacheLocation(200);
        imagePicker.pickImage();
    }

    /**
     * Stores both paths from the picker, shows the thumbnail rather than the original, and reveals
     * the OK button.
     */
    public void onImageChosen(final ChosenImage image) {
        filePath = image.getOriginalPath();
        thumbPath = image.getThumbnailPath();

        Log.i("ICA", "Chosen Image: O - " + filePath);
        Log.i("ICA", "Chosen Image: T - " + thumbPath);

        progressBar.setVisibility(View.GONE);
        if (image != null) {
            Log.i("ICA", "Chosen Image: Is not null");
            loadImage(thumbnailView, thumbPath);

            okButton.setVisibility(View.VISIBLE);
        } else {
            Log.i("ICA", "Chosen Image: Is null");
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> pickerResults) {
        // Only the first chosen image is used; an empty list throws IndexOutOfBoundsException.
        onImageChosen(pickerResults.get(0));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(newBase));
    }

    public void startCameraCapture() {
        // The camera permission uses request code 3, so a grant re-enters this method through
        // onRequestPermissionsResult.
        if (!ensureCameraPermission(3)) return;
        progressBar.setVisibility(View.VISIBLE);

        cameraPicker = new CameraImagePicker(this);
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(200);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        // pickImage returns the path the photo will be written to. Keeping it in filePath lets
        // onSaveInstanceState save it and lets onActivityResult rebuild the picker with it.
        filePath = cameraPicker.pickImage();
    }

    @Override
    public void onError(String error) {
        // Shows the library's message and hides the progress bar that the pick made visible.
        Toast.makeText(ImageChooserActivity.this, error, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hidden for every result, including a cancellation.
        progressBar.setVisibility(View.GONE);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImagePicker.PICK_IMAGE_DEVICE) {
                // The picker is null here if the activity was recreated after the pick started. A
                // rebuilt picker has only the callback set, not the size, thumbnail or metadata
                // options from startGalleryPick.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(intent);

                // Separately from the picker, the date field is filled from the URI's modification
                // date, but only when one was found; otherwise the existing text is kept.
                if (intent != null && intent.getData() != null) {
                    String dateTaken = getDateFromUri(intent.getData());
                    if (!dateTaken.equals(""))
                        dateEdit.setText(dateTaken);
                }
            } else if (requestCode == CameraImagePicker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // A rebuilt camera picker is given the output path kept in filePath before
                    // submit runs.
                    cameraPicker.reinitialize(filePath);
                }
                cameraPicker.submit(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ICA", "Activity Created");
        setContentView(R.layout.image_chooser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        handleIntent(getIntent());

        Button btnCamera = findViewById(R.id.btnMakePhoto);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera capture checks storage first (code 1) and then the camera (code 3, inside
                // startCameraCapture). A step that must wait for a grant stops the chain until its
                // grant callback resumes it.
                if (ensureStoragePermission(1)) {
                    startCameraCapture();
                }
            }
        });

        Button btnGallery = findViewById(R.id.btnChoosePhoto);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gallery pick needs only the storage permission, under code 2.
                if (ensureStoragePermission(2)) {
                    startGalleryPick();
                }
            }
        });

        /*** Find All elements **/
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        TextView tvTitle = findViewById(R.id.tvTitleHeader);

        final Calendar mCurrentDate = Calendar.getInstance();
        Intent callerIntent = getIntent();
        // tip must be supplied: a missing extra leaves it null, and the equals checks below throw
        // NullPointerException.
        String tip = callerIntent.getStringExtra("tip");

        dateEdit = findViewById(R.id.edittext_date);
        descriptionEdit = findViewById(R.id.edittext_description);
        thumbnailView = findViewById(R.id.imageViewThumb);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);
        int isMain = callerIntent.getIntExtra("is_main", 0);
        mainCheckBox = findViewById(R.id.cbMain);
        // Hidden by default; only tips 2 and 3 show it. An incoming is_main of 1 checks and
        // disables it, so the item cannot be unmarked.
        mainCheckBox.setVisibility(View.GONE);

        if (isMain == 1) {
            mainCheckBox.setEnabled(false);
            mainCheckBox.setChecked(true);
        }

        RelativeLayout rl = findViewById(R.id.rlRoot);
        if (AppHelper.getPayVariant() == 2) {
            AppHelper.applyThemeBackground(rl);
        }

        // Tips 1 and 4 hide the date field. Tip 4 also hides both pick buttons, so its image can
        // only arrive through handleIntent, and the progress bar shows until then.
        if (tip.equals("1") || tip.equals("4")) {
            dateEdit.setVisibility(View.GONE);
            if (tip.equals("4")) {
                okButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.GONE);
                btnGallery.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.publication) + "...");
            }
        } else {
            // TYPE_NULL keeps the keyboard away, so the date is entered only through the dialog
            // that opens on click.
            dateEdit.setInputType(InputType.TYPE_NULL);
            dateEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog always opens on today's date, whatever the field currently shows.
                    Calendar calendar = Calendar.getInstance();
                    Integer mYear = calendar.get(Calendar.YEAR);
                    Integer mMonth = calendar.get(Calendar.MONTH);
                    Integer mDay = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(ImageChooserActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar newDate = Calendar.getInstance();
                                    // DatePicker months are 0-based like Calendar's, so they pass
                                    // straight through. The time of day stays at now and is
                                    // dropped by displayFormat.
                                    newDate.set(year, monthOfYear, dayOfMonth);
                                    dateEdit.setText(displayFormat.format(newDate.getTime()));
                                }
                            }, mYear.intValue(), mMonth.intValue(), mDay.intValue());

                    // Shows the spinner pickers without the calendar view.
                    datePickerDialog.getDatePicker().setCalendarViewShown(false);
                    datePickerDialog.setTitle(R.string.set_date);
                    datePickerDialog.show();

                }
            });
            if (tip.equals("2")) {
                // Tip 2 starts with today's date and offers the main checkbox.
                dateEdit.setText(displayFormat.format(mCurrentDate.getTime()));
                mainCheckBox.setVisibility(View.VISIBLE);
            }

            // Tip 3 edits an existing item and converts the incoming ISO date for display. A date
            // that fails to parse only prints a stack trace and leaves the field empty; the rest
            // still loads.
            if (tip.equals("3")) {
                itemId = callerIntent.getStringExtra("id");
                try {
                    String date = callerIntent.getStringExtra("date");
                    if (date != null) {
                        Date d = isoFormat.parse(date);
                        String dateToShow = displayFormat.format(d);
                        dateEdit.setText(dateToShow);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                descriptionEdit.setText(callerIntent.getStringExtra("description"));
                // Kept in filePath, so confirming without a new pick returns the same file.
                filePath = callerIntent.getStringExtra("file");

                loadImage(thumbnailView, filePath);

                okButton.setVisibility(View.VISIBLE);
                mainCheckBox.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ICA", "Activity Destroyed");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The up arrow finishes without setResult, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes match the ensure* calls: 1 is storage for the camera, 2 is storage for the
        // gallery, and 3 is the camera itself. A denial or an empty result does nothing, so the
        // pick is not started.
        switch (requestCode) {
            // After storage is granted, startCameraCapture may still request the camera under code
            // 3, which then arrives in the third case.
            case 1: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("ICA", "Permission: " + permissions[0] + " was " + grantResults[0]);
                    //resume tasks needing this permission
                    startCameraCapture();
                }
                break;
            }

            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("ICA", "Permission: " + permissions[0] + " was " + grantResults[0]);
                    //resume tasks needing this permission
                    startGalleryPick();
                }
                break;
            }

            case 3: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("ICA", "Permission: " + permissions[0] + " was " + grantResults[0]);
                    //resume tasks needing this permission
                    startCameraCapture();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // thumbPath and filePath are restored; the pickers are rebuilt when their result arrives,
        // the camera one given filePath.
        if (bundle != null && bundle.containsKey("picker_path")) {
            // The key exists whenever onSaveInstanceState ran, even if the saved paths were null.
            // Both fields are then overwritten, possibly with null.
            thumbPath = bundle.getString("picker_path");
            filePath = bundle.getString("file_path");
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The "picker_path" and "file_path" keys must match the ones read in onRestoreInstanceState.
        outState.putString("picker_path", thumbPath);
        outState.putString("file_path", filePath);
        super.onSaveInstanceState(outState);
    }
}
