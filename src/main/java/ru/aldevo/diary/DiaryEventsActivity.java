/*
 * Lists one group's events for the main child and lets the user tick them, add own events and
 * soft-delete them. Each successful write is followed by reloadAll, which starts an EventsUpload
 * on a new thread, rebuilds the events list from one union query and sets a fresh
 * DiaryEventAdapter on the list. List rows match events by position, so the item click handler
 * toggles events.get(position). groupId comes from the intent in onCreate and must be set before
 * the first reloadAll. The child comes from the base activity's getChildId and getChildBirthday,
 * so onChildChanged reloads everything.
 */
package ru.aldevo.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.joda.time.Months;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.adapter.DiaryEventAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.DiaryEvent;
import ru.aldevo.sync.EventsUpload;
import ru.aldevo.util.AppHelper;

/**
 * The events of one group (extras id_group, name_group) for the main child, by month: the group's
 * templates (events_templates), ticked off through a row of the events table, and the child's own
 * events, added through a dialog and soft-deleted from the row menu. Every change leaves date_edit
 * NULL, so EventsUpload uploads it.
 */
public class DiaryEventsActivity extends BaseDiaryActivity implements View.OnClickListener {
	/**
	 * Cleared and refilled by every loadEvents; the item click handler indexes it by list
	 * position, so it must match what the current adapter shows.
	 */
	private ArrayList<DiaryEvent> events = new ArrayList<DiaryEvent>();
	private ListView listView;
	private ImageButton addButton;
	/**
	 * Set to this activity in onCreate; read by the adapter and by the upload thread that syncData
	 * starts.
	 */
	private Context context;
	/**
	 * The group id as the string from the "id_group" extra; it is bound as a query parameter and
	 * stored as id_group of new own events.
	 */
	private String groupId;

	/**
	 * A new adapter is built on every reload rather than notifying the old one; with no rows the
	 * adapter is removed so the list shows nothing.
	 */
	private void updateAdapter() {
		if (events.size() > 0) {
			listView.setAdapter(new DiaryEventAdapter(context, events));
		} else {
			listView.setAdapter(null);
		}
	}

	/**
	 * Template rows (builtIn 1) carry the child's events row for that template when there is one
	 * (id 0 otherwise, unticked); own events (id_template 0) follow with builtIn 0. Ordered by
	 * month, then date.
	 */
	private void loadEvents() {
		// Declared outside the try so the finally block can close it even when the query throws.
		Cursor cursor = null;
		try {
			events.clear();
			String childId = getChildId();
			// Without a main child there is nothing to show; BaseDiaryActivity asks for one.
			if (childId.equals("")) return;
			// The first branch gives one row per live template of the group, joined to the child's
			// live events row if any; coalesce turns a missing row into id 0, date '', unticked
			// and id_server 0. For example, a template with no events row comes back as id 0,
			// is_checked 0, built_in 1. Parameters bind in order child, group, group, child. The
			// ORDER BY sorts the whole union, and within one month an empty date sorts before any
			// real date.
			cursor = getDatabase().rawQuery("select coalesce(e.id,0) as id, coalesce(e.date,'') as date, e.time, t.action, " +
					"e.description, 0 as del, coalesce(e.is_checked,0) as is_checked, t.month, e.date_edit, t.id_group, " +
					"t.id as id_template, coalesce(e.id_server,0) as id_server, 1 as built_in " +
					"from events_templates t " +
					"left join events e on e.id_template=t.id and e.id_children=? and e.del=0 " +
					"where t.id_group=? and t.del=0 " +
					"union all " +
					"select e.id, coalesce(e.date,''), e.time, e.action, e.description, e.del, e.is_checked, e.month, " +
					"e.date_edit, e.id_group, e.id_template, coalesce(e.id_server,0), 0 " +
					"from events e where e.id_group=? and e.id_template=0 and e.id_children=? and e.del=0 " +
					"order by month, date", new String[] {childId, groupId, groupId, childId});

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The query returns no child column, so every row gets the current child id
					// parsed from childId.
					events.add(new DiaryEvent(
							cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("date")),
							cursor.getString(cursor.getColumnIndex("time")),
							cursor.getString(cursor.getColumnIndex("action")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getInt(cursor.getColumnIndex("del")),
							cursor.getInt(cursor.getColumnIndex("is_checked")),
							cursor.getInt(cursor.getColumnIndex("month")),
							cursor.getString(cursor.getColumnIndex("date_edit")),
							cursor.getInt(cursor.getColumnIndex("id_group")),
							cursor.getInt(cursor.getColumnIndex("id_template")),
							Integer.parseInt(childId),
							cursor.getInt(cursor.getColumnIndex("id_server")),
							cursor.getInt(cursor.getColumnIndex("built_in"))));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			// On a failed query events keeps only the rows read before the error, and that is what
			// the list shows.
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * The child's age in whole months on date ("yyyy-MM-dd"), 0 without a birthday.
	 */
	private int monthOfAge(String date) {
		try {
			// LocalDate.parse expects yyyy-MM-dd; any RuntimeException from it, such as an empty
			// or malformed birthday, yields 0. A date before the birthday gives negative months,
			// clamped to 0. Only whole months count: born on the 15th, a date on the 14th two
			// months later gives 1, and the 15th gives 2.
			return Math.max(0, Months.monthsBetween(LocalDate.parse(getChildBirthday()), LocalDate.parse(date)).getMonths());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Ticks an event done or back. A template without a row of its own gets one, dated today.
	 */
	private void toggleChecked(DiaryEvent event) {
		ContentValues cv = new ContentValues();
		try {
			// id 0 is what the load query gives a template with no events row. The new row copies
			// the template's action and month and starts ticked.
			if (event.id == 0) {
				String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
				cv.put("id_group", event.idGroup);
				cv.put("id_template", event.idTemplate);
				cv.put("action", event.action);
				cv.put("date", today);
				cv.put("month", event.month);
				cv.put("is_checked", 1);
				cv.put("id_children", getChildId());
				getDatabase().insert("events", null, cv);
			} else {
				// 1 becomes 0; any other value, including 0, becomes 1.
				cv.put("is_checked", event.checked == 1 ? 0 : 1);
				cv.putNull("date_edit");
				// Matching on id_children as well limits the change to the current child's row.
				getDatabase().update("events", cv, "id=? and id_children=?", new String[] {Integer.toString(event.id), getChildId()});
			}
			// The reload gives a freshly inserted row its real id in events. Without it, a second
			// tap on the same template would still see id 0 and insert another row.
			reloadAll();
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * Adds an own event of this group; date is "yyyy-MM-dd".
	 */
	public void insertEvent(String date, String action) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("id_group", groupId);
			// id_template 0 is what the second branch of the load query selects as an own event.
			cv.put("id_template", 0);
			cv.put("date", date);
			cv.put("action", action);
			cv.put("description", "");
			// The month is the child's age on the event date, so own events sort among the
			// templates by month.
			cv.put("month", monthOfAge(date));
			cv.put("id_children", getChildId());
			getDatabase().insert("events", null, cv);
			reloadAll();
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		}
	}

	public void showEventDialog() {
		View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_event, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(promptsView);

		// The field shows dd.MM.yyyy, and the database stores yyyy-MM-dd; the add button parses
		// the shown text and reformats it.
		final SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		final EditText edittextDate = (EditText) promptsView.findViewById(R.id.edittext_date);
		final EditText edittextAction = (EditText) promptsView.findViewById(R.id.edittext_action);
		// TYPE_NULL opens no soft keyboard. DateClickListener is given the field and the display
		// format.
		edittextDate.setInputType(InputType.TYPE_NULL);
		edittextDate.setText(dateFormat.format(Calendar.getInstance().getTime()));
		edittextDate.setOnClickListener(new DateClickListener(this, null, edittextDate, dateFormat));

		builder.setCancelable(false)
				.setPositiveButton(getString(R.string.action_add_item), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String action = edittextAction.getText().toString();
						// Text is not trimmed, so only an empty field is refused; the dialog still
						// closes and nothing is added.
						if (action.equals("")) return;
						try {
							// On a ParseException the trace is printed and no event is inserted.
							insertEvent(sqlDateFormat.format(dateFormat.parse(edittextDate.getText().toString())), action);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Soft-deletes one of the child's own events; called from DiaryEventAdapter's row menu.
	 */
	public void confirmDelete(final String sid) {
		// sid is the event's row id as a string; the update also matches the current child.
		new AlertDialog.Builder(this)
				.setTitle(R.string.action_delete_item)
				.setMessage(R.string.confirm_delete_record)
				.setIcon(R.drawable.ic_delete_black_24dp)
				.setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ContentValues cv = new ContentValues();
						try {
							// Both branches of the load query skip del=1 rows, so the event
							// disappears from the list after the reload.
							cv.put("del", 1);
							cv.putNull("date_edit");
							getDatabase().update("events", cv, "id=? and id_children=?", new String[] {sid, getChildId()});
							reloadAll();
						} catch (SQLiteException e) {
							Log.e(getClass().getSimpleName(), "Could not execute the query");
						}
						// The dialog closes whether or not the update succeeded.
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

	@Override
	protected void onChildChanged() {
		// The load query and every write are keyed by getChildId, so a child change needs a full
		// reload.
		reloadAll();
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled here; every click is also passed on to the base class.
		switch (v.getId()) {
			case R.id.btnAdd:
				showEventDialog();
				break;
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_events);
		setupToolbar();

		// Kept as a string because it is only bound into queries and ContentValues;
		// DiaryEventsGroupsActivity sends it through Integer.toString.
		groupId = getIntent().getStringExtra("id_group");
		((TextView) findViewById(R.id.tvGroupName)).setText(getIntent().getStringExtra("name_group"));

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleChecked(events.get(position));
			}
		});

		addButton = (ImageButton) findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);

		// context must be set before reloadAll, because both the adapter and the sync thread use
		// it.
		context = this;

		// The first load; like every reload, it also starts an upload.
		reloadAll();

		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		if (AppHelper.getPayVariant() == 2) {
			AppHelper.applyThemeBackground(rlRoot);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the upload of the changed rows, then shows what is in the database.
	 */
	public void reloadAll() {
		// syncData only starts the thread and returns, so the list is read right away while the
		// upload runs; nothing here reloads the list when the upload ends.
		syncData();
		loadEvents();
		updateAdapter();
	}

	public void syncData() {
		// Each call starts its own thread, with the activity as the context for EventsUpload.
		new Thread(new Runnable() {
			public void run() {
				EventsUpload sync = new EventsUpload();
				sync.sync(context);
			}
		}).start();
	}
}
