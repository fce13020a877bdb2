/*
 * Keeps the local list of children: it shows every row of the children table not marked deleted,
 * adds and edits rows through one dialog, deletes rows by setting del to 1, and keeps one row
 * flagged as main. onCreate opens the database through BabyDatabase and calls reloadChildren,
 * which refills the in-memory list from the table and rebinds the ListView. Each save or delete
 * first clears the main flag where needed, writes the row, reloads the list and then starts
 * ChildrenUpload on a new thread. The database handle is shared by all methods and is valid only
 * between onCreate and onDestroy.
 */
package ru.aldevo.children;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.adapter.ChildrenAdapter;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.ChildRecord;
import ru.aldevo.sync.ChildrenUpload;
import ru.aldevo.util.AppHelper;

public class ChildrenActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    ImageButton addButton;
    private Toolbar toolbar;
    /**
     * Rows with del = 0, ordered by id, rebuilt by each loadChildren call; showChildDialog and
     * onCreate read its size to decide the main checkbox state and whether to open the add dialog
     * at start.
     */
    private ArrayList<ChildRecord> children = new ArrayList<ChildRecord>();
    /**
     * Taken from dbHelper.db in onCreate and used by every query here; the helper is closed in
     * onDestroy.
     */
    SQLiteDatabase database;
    BabyDatabase dbHelper;
    /**
     * Set to this in onCreate; syncWithServer hands it to the background upload.
     */
    Context context;

    /**
     * A new adapter is built on every call over the same list; an empty list removes the adapter
     * so the ListView shows no rows.
     */
    private void updateAdapter() {
        if (children.size() > 0) {
            ChildrenAdapter childrenAdapter = new ChildrenAdapter(context, children);
            listView.setAdapter(childrenAdapter);
        } else {
            listView.setAdapter(null);
        }
    }

    private void loadChildren() {
        Cursor cursor = null;
        try {

            // Cleared before the query, so a failing query leaves the list empty or partly filled
            // rather than holding stale rows twice.
            children.clear();
            String sqlChildren = "select * from " + "children" + " " +
                    "where del = 0 " +
                    "order by id";

            cursor = database.rawQuery(sqlChildren, null);

            // moveToFirst is false for an empty result, so the loop body never runs and the list
            // stays empty.
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    ChildRecord page = new ChildRecord();

                    // Columns are looked up by name, so these names must match the children table.
                    page.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    page.setName(cursor.getString(cursor.getColumnIndex("name")));
                    page.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                    page.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                    page.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    page.setDateEdit(cursor.getString(cursor.getColumnIndex("date_edit")));
                    page.setIdServer(cursor.getInt(cursor.getColumnIndex("id_server")));
                    page.setIsMain(cursor.getInt(cursor.getColumnIndex("is_main")));
                    page.setDel(cursor.getInt(cursor.getColumnIndex("del")));

                    children.add(page);
                } while (cursor.moveToNext());
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
    }

    /**
     * Gives the main flag to the non-deleted row with the lowest id; for rows 3 (deleted), 5 and
     * 8, row 5 becomes main. With no non-deleted rows the subquery yields NULL, id = NULL matches
     * nothing, and no row changes.
     */
    private void setFirstAsMain() {
        ContentValues cv_main = new ContentValues();

        try {
            cv_main.put("is_main", 1);
            cv_main.putNull("date_edit");
            String strFilter = "id=(select id from " + "children" +
                    " where del = 0 order by id limit 1)";

            database.update("children", cv_main, strFilter, null);
        } catch (SQLiteException e) {
            Log.e(ChildrenActivity.class.getSimpleName(), "Could not open query");
        }
    }

    public void showAddDialog() {
        showChildDialog(null);
    }

    /**
     * currentItem is the row id as text and goes straight into the where clause; isMain is 1 when
     * the row being deleted holds the main flag.
     */
    public void confirmDelete(final String currentItem, final int isMain) {
        final Boolean setMain = (isMain == 1);

        new AlertDialog.Builder(this)
                .setTitle(R.string.action_delete_item)
                .setMessage(R.string.confirm_delete_record)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (setMain) {
                            // clearMainFlag catches its own SQLiteException, so this call sits
                            // outside the try below.
                            clearMainFlag();
                        }

                        ContentValues cv_delete = new ContentValues();

                        try {
                            cv_delete.put("del", 1);
                            cv_delete.putNull("date_edit");

                            // The row stays in the table with del = 1; loadChildren and
                            // setFirstAsMain both filter on del = 0, so it drops out of both.
                            database.update("children", cv_delete, "id=" + currentItem, null);

                            Log.d("ChildrenActivity", "delete " + "children");

                            // Must run after the delete so the subquery skips this row; deleting
                            // main row 5 of rows 5 and 8 clears every flag, hides 5, then marks 8.
                            if (setMain) {
                                setFirstAsMain();
                            }

                            reloadChildren();

                            syncWithServer();

                        } catch (SQLiteException e) {
                            Log.e(getClass().getSimpleName(), "Could not execute the query");
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * With isMain 1 every flag is cleared first, so the new row ends up as the only main one;
     * date_edit and del are not set here and take whatever the table gives a new row.
     */
    public void insertChild(String itemBirthday, String itemName, int sex, int isMain) {
        if (isMain == 1) {
            clearMainFlag();
        }

        ContentValues cv_edit = new ContentValues();

        try {
            cv_edit.put("birthday", itemBirthday);
            cv_edit.put("name", itemName);
            cv_edit.put("sex", sex);
            cv_edit.put("is_main", isMain);

            database.insert("children", null, cv_edit);

            Log.d("ChildrenActivity", "insert new " + "children");

            cv_edit.clear();

            reloadChildren();

            syncWithServer();

        } catch (SQLiteException e) {
            Log.e(ChildrenActivity.class.getSimpleName(), "Could not execute the query");
        }

        setResult(RESULT_OK);
    }

    /**
     * currentItem is the row id as decimal text. All four edited fields are overwritten and
     * date_edit is set to NULL; setResult runs only when the update did not throw.
     */
    public void updateChild(String currentItem, String itemBirthday, String itemName, int sex, int isMain) {
        if (isMain == 1) {
            // Clearing all rows first and then writing is_main = 1 on this row leaves exactly this
            // row as main; with isMain 0 the other rows keep their flags.
            clearMainFlag();
        }

        ContentValues cv_edit = new ContentValues();

        try {
            cv_edit.put("birthday", itemBirthday);
            cv_edit.put("name", itemName);
            cv_edit.put("sex", sex);
            cv_edit.put("is_main", isMain);
            cv_edit.putNull("date_edit");

            database.update("children", cv_edit, "id=" + currentItem, null);

            Log.d("ChildrenActivity", "update " + "children");

            cv_edit.clear();

            reloadChildren();

            syncWithServer();

            setResult(RESULT_OK);
        } catch (SQLiteException e) {
            Log.e(ChildrenActivity.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * A null item opens the dialog for a new child. Otherwise its fields are filled from the item
     * and OK updates the row whose id is item.getId().
     */
    public void showChildDialog(final ChildRecord item) {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        View soporteAlertDialog;
        LayoutInflater inflater;

        inflater = LayoutInflater.from(this);
        soporteAlertDialog = inflater.inflate(R.layout.dialog_baby, null);
        builder = new AlertDialog.Builder(this);
        builder.setView(soporteAlertDialog);

        // Dates are shown as dd.MM.yyyy and stored as yyyy-MM-dd; every conversion between field
        // and table goes through these two formatters.
        final SimpleDateFormat dtFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final SimpleDateFormat dtSqlFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final EditText editTextBirthday = (EditText) soporteAlertDialog.findViewById(R.id.edittext_birthday);
        final EditText editTextName = (EditText) soporteAlertDialog.findViewById(R.id.edittext_name);
        final RadioGroup rgSex = (RadioGroup) soporteAlertDialog.findViewById(R.id.rgSex);
        final CheckBox cbMain = (CheckBox) soporteAlertDialog.findViewById(R.id.cbMain);

        Calendar calendar = Calendar.getInstance();
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be changed through
        // the picker attached below.
        editTextBirthday.setInputType(InputType.TYPE_NULL);

        if (item == null) {
            // A new child starts with today's date and the main box checked; on first start, with
            // an empty list, the rule below then disables that box so the first child is always
            // main.
            editTextBirthday.setText(dtFormatter.format(calendar.getTime()));
            cbMain.setChecked(true);
        } else {
            //date
            try {
                // An empty birthday gives an empty field. A birthday that is not yyyy-MM-dd leaves
                // the field unchanged and only prints the stack trace.
                editTextBirthday.setText((!item.getBirthday().equals("") ?
                        dtFormatter.format(dtSqlFormatter.parse(item.getBirthday())) : ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //name
            editTextName.setText(item.getName());

            if (rgSex != null) {
                // Stored 0 checks the girl button and 1 the boy button; any other value leaves the
                // group unchecked.
                switch (item.getSex()) {
                    case 0:
                        rgSex.check(R.id.rbGirl);
                        break;
                    case 1:
                        rgSex.check(R.id.rbBoy);
                        break;
                }
            }

            //cbMain
            cbMain.setChecked(item.getIsMain() == 1);
        }

        // A child already marked main, or the first child, cannot be unchecked here. It loses the
        // flag only when another child is saved as main or when it is deleted.
        cbMain.setEnabled(!cbMain.isChecked() || (item == null && children.size() > 0));

        // The picker writes its result with the same dtFormatter, so the OK handler can always
        // parse the field back.
        editTextBirthday.setOnClickListener(new DateButtonListener(this, editTextBirthday, dtFormatter));

        builder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    // An empty date field is stored as an empty string; otherwise the shown date
                    // is parsed and reformatted for the table. On ParseException nothing is saved
                    // and the dialog still closes.
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            String itemBirthday = "";

                            if (!editTextBirthday.getText().toString().equals("")) {
                                String selectedDate = editTextBirthday.getText().toString();
                                Date targetDate = dtFormatter.parse(selectedDate);

                                itemBirthday = dtSqlFormatter.format(targetDate);
                            }

                            String itemName = editTextName.getText().toString();

                            // Stays -1 when neither radio button is checked.
                            int sex = -1;

                            switch (rgSex.getCheckedRadioButtonId()) {
                                case R.id.rbBoy:
                                    sex = 1;
                                    break;
                                case R.id.rbGirl:
                                    sex = 0;
                                    break;
                            }

                            // With the box checked, insertChild or updateChild clear the flag on
                            // every other row before writing this one.
                            int isMain = cbMain.isChecked() ? 1 : 0;

                            if (item == null) {
                                insertChild(itemBirthday, itemName, sex, isMain);
                            } else {
                                updateChild(Integer.toString(item.getId()), itemBirthday, itemName, sex, isMain);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    protected void attachBaseContext(Context context) {
        // The context is wrapped before the base class attaches it, so resources loaded by this
        // activity follow the locale LocaleWrapper.wrap applies.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    /**
     * A null where clause updates every row, including deleted ones, so all of them get is_main 0
     * and a NULL date_edit; callers set the new main row afterwards.
     */
    public void clearMainFlag() {
        ContentValues cv_main = new ContentValues();

        try {
            cv_main.put("is_main", 0);
            cv_main.putNull("date_edit");

            database.update("children", cv_main, null, null);

            cv_main.clear();
        } catch (SQLiteException e) {
            Log.e(ChildrenActivity.class.getSimpleName(), "Could not execute the query");
        }
    }

    public void reloadChildren() {
        // Load must come before rebinding, or the adapter would show the previous contents of the
        // list.
        loadChildren();
        updateAdapter();
    }

    /**
     * Each call starts its own thread for ChildrenUpload.sync and nothing waits for it or joins
     * it, so the dialog handlers return at once.
     */
    public void syncWithServer() {
        final ChildrenActivity activity = this;

        Thread t = new Thread(new Runnable() {
            public void run() {
                ChildrenUpload childSync = new ChildrenUpload();

                childSync.sync(activity.context);
            }
        });
        t.start();
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.btnAdd:
                showAddDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.children);

        listView = (ListView) findViewById(R.id.list);
        registerForContextMenu(listView);

        addButton = (ImageButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // The themed background is applied only when AppHelper.getPayVariant returns 2.
        if (AppHelper.getPayVariant() == 2) {
            AppHelper.applyThemeBackground(findViewById(R.id.rlRoot));
        }

        context = this;

        // The database must be open before reloadChildren, which queries it through the database
        // field.
        dbHelper = new BabyDatabase(this);
        dbHelper.open();
        database = dbHelper.db;

        reloadChildren();

        // With no children, the add dialog opens together with a notice layout; the first saved
        // child is then main because its checkbox is checked and disabled.
        if (children.size() == 0) {
            showAddDialog();
            AppHelper.showLayoutDialog(this, R.layout.dialog_add_baby_attention);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();

            return (true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the shared database handle is closed; any query through the database field
        // would fail.
        dbHelper.close();
    }
}
