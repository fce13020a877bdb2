/*
 * Shows a child's baby-tooth chart on an image layout and keeps one teeth-table row per recorded
 * tooth of the main, non-deleted child. Tapping a tooth image opens a dialog that inserts, updates
 * or soft-deletes its row. Each write then calls initTeeth, which starts a background upload,
 * reloads the rows into the teeth list and redraws the chart from that list. The teeth list is
 * shared state read by findTooth, showDialog and clickInfo, so onCreate must fill it before any
 * tap. Without the paid flag, a visit counter kept in shared preferences blocks adding new teeth
 * once it reaches zero.
 */
package ru.aldevo.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.images.ImageLayout;
import ru.aldevo.model.Tooth;
import ru.aldevo.sync.TeethUpload;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.DateHelper;

/**
 * Registered as the click listener only for the help button; the tooth views call clickTooth and
 * clickInfo instead.
 */
public class DiaryTeethActivity extends BaseDiaryActivity implements View.OnClickListener {

	private ImageButton ibHelp;
	private ImageLayout ilBackground;
	private ArrayList<Tooth> teeth;
	private String childBirthday;
	/**
	 * Storage format for the date column, paired with labelFormat for display, e.g. stored
	 * "2019-03-05" is shown as "05.03.2019".
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	final SimpleDateFormat labelFormat = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
	/**
	 * Set only in onCreate; when true, showDialog ignores teeth that have no loaded record, but
	 * existing records still open for editing.
	 */
	private Boolean blocked;
	/**
	 * Passed to TeethUpload from the background thread started by syncServer.
	 */
	Context context;

	/**
	 * True when a teeth row with this id belongs to the main, non-deleted child; unlike
	 * loadRecords there is no del filter, so soft-deleted rows count too. A query error is logged
	 * and yields false, because the return in finally runs after the catch.
	 */
	private Boolean recordExists(String id) {
		Boolean b = false;
		Cursor cursor = null;
		try {
			String sql = "select t.id from teeth t " +
					"join children c on c.id=t.id_children and c.is_main=1 and c.del=0 where t.id=" + id;
			cursor = this.getDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The cursor is already on its first row here, so this stores true.
				b = cursor.moveToFirst();
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return b;
		}
	}

	/**
	 * Linear scan of the loaded list; gives null when no loaded tooth matches, and with duplicate
	 * ids the last match wins. Soft-deleted rows are never in the list, so they also give null.
	 */
	private Tooth findTooth(String id){
		Tooth tooth=null;
		for (int x = 0; x < teeth.size(); x++) {
			if (teeth.get(x).id.equals(id)) {
				tooth = teeth.get(x);
			}
		}
		return tooth;
	}

	/**
	 * Builds one Tooth per row with del=0 for the main child. A null date becomes "" through
	 * coalesce, and the period label comes from DateHelper.formatPeriod with the birthday and that
	 * date. On a query error the rows read so far are returned.
	 */
	private ArrayList<Tooth> loadRecords() {
		ArrayList<Tooth> tooth = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "select t.*, coalesce(t.date,'') as dt, c.id_server as id_children_server from teeth t " +
					"join children c on c.id=t.id_children and c.is_main=1 and c.del=0 where t.del=0";
			cursor = this.getDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					tooth.add(new Tooth(
							cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("dt")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getInt(cursor.getColumnIndex("del")),
							cursor.getString(cursor.getColumnIndex("date_edit")),
							cursor.getInt(cursor.getColumnIndex("id_children_server")),
							cursor.getInt(cursor.getColumnIndex("id_server")),
							DateHelper.formatPeriod(this, getChildBirthday(), cursor.getString(cursor.getColumnIndex("dt")))
					));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open the query");
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return tooth;
		}
	}

	private void initTeeth() {
		// The upload runs on its own thread, so the reload and redraw below do not wait for it.
		syncServer();
		teeth = loadRecords();
		updateTeeth();
	}

	/**
	 * Redraws the chart in two passes: first every slot 1 to 20 is reset, then each loaded tooth
	 * is drawn. Image buttons are tagged "i" plus the number and period labels by the bare number,
	 * e.g. tooth "7" uses tags "i7" and "7" and drawable teeth_button_7.
	 */
	private void updateTeeth() {

		int id;
		View current;
		ImageButton ii;
		TextView tt;

		// Reset all 20 teeth to the empty state
		for (int x = 1; x <= 20; x++) {
			current = ilBackground.findViewWithTag("i" + Integer.toString(x));
			ii = (ImageButton) current;
			if (ii != null) {
				ii.setImageResource(R.drawable.empty1x1);
				ImageLayout.ImageLayoutParams lp = (ImageLayout.ImageLayoutParams) ii.getLayoutParams();
				// Empty slots shrink to 60x60, while recorded teeth grow to 150x150 in the second
				// pass.
				lp.width = 60;
				lp.height = 60;
				ilBackground.updateViewLayout(current, lp);
			}

			tt = (TextView) ilBackground.findViewWithTag(Integer.toString(x));
			if (tt != null) {
				tt.setVisibility(View.GONE);
			}
		}

		for (int x = 0; x < teeth.size(); x++) {
			Tooth inTooth = findTooth(teeth.get(x).id);
			id = this.getResources().getIdentifier("teeth_button_" + inTooth.id, "drawable", getPackageName());

			current = ilBackground.findViewWithTag("i" + inTooth.id);
			ii = (ImageButton) current;
			if (ii != null) {
				ii.setImageResource(id);
				ImageLayout.ImageLayoutParams lp = (ImageLayout.ImageLayoutParams) ii.getLayoutParams();
				lp.width = 150;
				lp.height = 150;
				ilBackground.updateViewLayout(current, lp);
			}
			// Period labels are shown only when the child has a birthday.
			if (!childBirthday.equals("")) {
				tt = (TextView) ilBackground.findViewWithTag(inTooth.id);
				if (tt != null) {
					tt.setVisibility(View.VISIBLE);
					tt.setText(teeth.get(x).period);
				}
			}
		}
	}

	/**
	 * id must be numeric text, or parseInt throws. date is yyyy-MM-dd or "".
	 */
	public void insertRecord(String id, String date, String note) {
		ContentValues values = new ContentValues();
		try {
			values.put("id", Integer.parseInt(id));
			values.put("date", date);
			values.put("description", note);
			// Ties the row to the currently selected child, the same key updateRecord and
			// deleteConfirm filter on.
			values.put("id_children", this.getChildId());
			this.getDatabase().insert("teeth", null, values);
			Log.d("DiaryTeethActivity", "insert new tooth id=" + id);
			values.clear();
			initTeeth();
		} catch (SQLiteException e) {
			Log.e(DiaryTeethActivity.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * Stores the number of remaining visits under "count_visit_teeth", which onCreate reads on the
	 * next start.
	 */
	public void setBlocked(int blocked) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("count_visit_teeth", blocked);
		ed.apply();
	}

	public void deleteConfirm(final String id) {

		new AlertDialog.Builder(this).setTitle(R.string.action_delete_item)
				.setMessage(R.string.confirm_delete_tooth)
				.setIcon(R.drawable.ic_delete_black_24dp)
				.setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ContentValues values = new ContentValues();
						try {
							// Soft delete: the row stays in the table, so recordExists still finds
							// it and a later save goes to updateRecord, which sets del back to 0.
							values.put("del", 1);
							values.putNull("date_edit");
							DiaryTeethActivity.this.getDatabase().update("teeth", values, "id" + "=" + id + " and " + "id_children" + "=" + DiaryTeethActivity.this.getChildId(), null);
							Log.d("DiaryTeethActivity", "delete tooth");
							initTeeth();
						} catch (SQLiteException e) {
							Log.e(getClass().getSimpleName(), "Could not execute the query");
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	public void updateRecord(String id, String date, String note) {
		ContentValues values = new ContentValues();
		try {
			values.put("date", date);
			// Writing del=0 also restores a tooth that was soft-deleted earlier.
			values.put("del", 0);
			values.put("description", note);
			values.putNull("date_edit");
			this.getDatabase().update("teeth", values, "id" + "=" + id + " and " + "id_children" + "=" + this.getChildId(), null);
			Log.d("DiaryTeethActivity", "update tooth id=" + id);
			values.clear();
			initTeeth();
		} catch (SQLiteException e) {
			Log.e(DiaryTeethActivity.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * id is the tooth number as text; it indexes the names array directly, so id "5" shows
	 * names[5].
	 */
	public void showDialog(final String id) {
		Tooth tooth = findTooth(id);
			if (blocked && tooth == null) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_tooth, null);
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setView(view);

			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			String[] names = getResources().getStringArray(R.array.teeth);
			tvName.setText(names[Integer.valueOf(id)]);

			final EditText etDate = (EditText) view.findViewById(R.id.edittext_date);
			final EditText etNote = (EditText) view.findViewById(R.id.edittext_notes);
			Date date = null;

			final Calendar calendar = Calendar.getInstance();
			// TYPE_NULL keeps the keyboard away so the date is picked only through
			// DateClickListener.
			etDate.setInputType(InputType.TYPE_NULL);
			if (tooth == null) {
				// A new tooth is prefilled with today's date; date stays null and
				// DateClickListener gets null.
				etDate.setText(labelFormat.format(calendar.getTime()));
			} else {
				try {
					String strDate="";
					if (!tooth.date.equals("")) {
						date = format.parse(tooth.date);
						strDate=labelFormat.format(date);
					}
					etDate.setText(strDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				etNote.setText(tooth.description);
			}

			etDate.setOnClickListener(new DateClickListener(this, date, etDate));

			final String title = tooth == null ? getString(R.string.action_add_item) : getString(R.string.OK);
			final Tooth finalTooth = tooth;
			adb.setCancelable(false)
					.setPositiveButton(title, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							try {
								String strDate = "";
								// An empty field is stored as "", matching what loadRecords
								// returns for a null date.
								if (!etDate.getText().toString().equals("")) {
									String strDate1 = etDate.getText().toString();
									Date dd = labelFormat.parse(strDate1);
									strDate = format.format(dd);
								}
								String note = etNote.getText().toString();
								// A row missing from the loaded list may still exist as
								// soft-deleted; recordExists catches that so the insert does not
								// repeat the id and the row is updated instead.
								if (finalTooth == null && !recordExists(id)) {
									insertRecord(id, strDate, note);
								} else {
									updateRecord(id, strDate, note);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id){
							dialog.cancel();
						}
					}).setNeutralButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteConfirm(finalTooth.id);
						}
					});

			AlertDialog alertDialog = adb.create();
			alertDialog.show();

			// Delete needs finalTooth, so it is hidden for new teeth; getButton returns null until
			// the dialog is shown, hence this runs after show().
			if (tooth == null) {
				Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				nbutton.setVisibility(View.GONE);
			}
	}

	/**
	 * Label views carry the bare tooth number as tag and are visible only for loaded teeth. The
	 * toast stacks name, display date and note on separate lines, e.g. names[3] + "\n05.03.2019",
	 * with empty date or note lines left out.
	 */
	public void clickInfo(View v) {
		String[] names = getResources().getStringArray(R.array.teeth);
		int id = Integer.valueOf(v.getTag().toString());
		Tooth tooth = findTooth(v.getTag().toString());

		try {
			String strDate="";
			if (!tooth.date.equals("")) {
				Date dd = format.parse(tooth.date);
				strDate = labelFormat.format(dd);
			}
			showToast(names[id] + "\n" + strDate + (tooth.description.equals("") ? "" : "\n" + tooth.description));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void clickTooth(View v) {
		// Image tags are "i" plus the number, e.g. "i12" becomes "12".
		showDialog(v.getTag().toString().replace("i",""));
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onChildChanged() {
		childBirthday = getChildBirthday();
		findViewById(R.id.tvBirth).setVisibility(childBirthday.equals("") ? View.VISIBLE : View.GONE);
		initTeeth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diary_teeth);
		setupToolbar();
		// Kept for the sync thread.
		context = this;

		childBirthday = getChildBirthday();

		if (!childBirthday.equals("")) {
			TextView tvBirth = (TextView) findViewById(R.id.tvBirth);
			tvBirth.setVisibility(View.GONE);
		}

		ilBackground = (ImageLayout) findViewById(R.id.ilBackground);

		this.ibHelp = (ImageButton) findViewById(R.id.ibHelp);
		this.ibHelp.setOnClickListener(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Without the paid version, only a limited number of visits allows editing
		int i = sp.getInt("count_visit_teeth", -1);
		blocked = false;
		if (!AppHelper.isPayed) {
			if (i != -1) {
				if (i == 0) {
					blocked = true;
					showToast(getString(R.string.teeth_editing_blocked));
				} else {
					showToast(getString(R.string.visit_left) + ": " + i);
					setBlocked((i - 1));
				}
			} else {
				showProDialog();
				setBlocked(10);
			}
		}
		// Runs after blocked is set and the layout is bound, since updateTeeth needs ilBackground.
		initTeeth();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reuses the events info layout with the teeth message; its OK button only dismisses.
	 */
	public void showProDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_events_info, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(view);
		final AlertDialog alertDialog = adb.create();
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setText(getString(R.string.teeth_dialog_pro));

		Button btnYes = (Button) view.findViewById(R.id.btnOk);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	public void showHelpDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_teeth_help, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(view);
		final AlertDialog alertDialog = adb.create();

		Button btnYes = (Button) view.findViewById(R.id.btnOk);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.ibHelp) {
			showHelpDialog();
		}
		// Passes the click on to the base activity after the help check, so its own handling still
		// runs.
		super.onClick(view);
	}


	/**
	 * Starts a new unjoined thread on each call, so several uploads can overlap when edits follow
	 * quickly.
	 */
	public void syncServer() {
		new Thread(new Runnable() {
			public void run() {
				new TeethUpload().sync(context);
			}
		}).start();
	}

}
