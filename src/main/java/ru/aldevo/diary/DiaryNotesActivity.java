/*
 * Shows the diary notes of the current main child and lets the user add, edit and soft-delete
 * them. Every change goes through a dialog or a confirmation, writes the notes table, then calls
 * reloadAll. reloadAll starts a background upload, rereads the table into the notes list and
 * rebuilds the adapter. A note with a date also gets an alarm scheduled through the receiver
 * created in onCreate. The context menu finds the tapped row by its position in the notes list, so
 * that list must stay in the order the adapter shows.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.alarm.AlarmManagerBroadcastReceiver;
import ru.aldevo.adapter.NoteAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.DiaryNote;
import ru.aldevo.sync.NotesUpload;
import ru.aldevo.util.AppHelper;

public class DiaryNotesActivity extends BaseDiaryActivity implements View.OnClickListener {
	/**
	 * Rows shown in the list, in query order; rebuilt by loadNotes and indexed by position in
	 * onContextItemSelected.
	 */
	private ArrayList<DiaryNote> notes = new ArrayList<DiaryNote>();
	private ListView listView;
	private AlarmManagerBroadcastReceiver alarmReceiver;
	private ImageButton addButton;
	/**
	 * Holds the activity itself; the adapter and the upload thread both read it, so it must be set
	 * before the first reload.
	 */
	private Context context;

	/**
	 * Заполняет список заметок
	 */
	private void updateAdapter() {
		// An empty list gets no adapter at all rather than an empty one.
		if(notes.size() > 0) {
			NoteAdapter adapter = new NoteAdapter(context, notes);
			listView.setAdapter(adapter);
		}
        else {
            listView.setAdapter(null);
        }
	}
	
	/**
	 * Загрузка данных о записях
	 */
	private void loadNotes() {
		Cursor cursor = null;
		try {
			
			// Cleared before querying, so if the query fails the screen shows no notes instead of
			// stale ones.
			notes.clear();
			// Returns only undeleted notes of a child that is main and undeleted, newest date
			// first and, among equal dates, newest id first; the joined children.id_server comes
			// back as id_children_server.
			cursor = getDatabase().rawQuery("select n.*, c.id_server as id_children_server from notes n " +
					"join children c on c.is_main=1 and c.del=0 and c.id=n.id_children " +
					"where n.del = 0 " +
					"order by n.date desc, n.id desc", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {
	               	DiaryNote note = new DiaryNote(
	               			cursor.getInt(cursor.getColumnIndex("id")),
	               			cursor.getString(cursor.getColumnIndex("date")),
	               			cursor.getString(cursor.getColumnIndex("time")),
	               			cursor.getString(cursor.getColumnIndex("description")),
	               			cursor.getInt(cursor.getColumnIndex("del")),
	               			cursor.getInt(cursor.getColumnIndex("is_remind")),
							cursor.getString(cursor.getColumnIndex("date_edit")),
	               			cursor.getInt(cursor.getColumnIndex("id_children_server")),
	               			cursor.getInt(cursor.getColumnIndex("id_server")));
					notes.add(note);
	            }
	            while (cursor.moveToNext());
	        }			
		} 
		catch(SQLiteException e) {
		    Log.e(getClass().getSimpleName(), "Could not execute the query");
		} 
		finally {
	    	// Closed in finally so the cursor is released both on success and after an
	    	// SQLiteException.
	    	if (cursor != null && !cursor.isClosed()) {
	        	cursor.close();
	    	}
		}
        
	}
	
	/**
	 * Добавление напоминания
	 */
	public void insertNote(String date, String description) {
		ContentValues contentValues = new ContentValues();
		try {
			contentValues.put("date", date);
			contentValues.put("description", description);
			contentValues.put("id_children", getChildId());
			// SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, so newId
			// is then "-1". The id string is also what scheduleAlarm receives, as updateNote later
			// passes the same id for this note.
			String newId = Long.toString(getDatabase().insert("notes", null, contentValues));
			Log.d("DiaryNotesActivity", "insert new note");
			contentValues.clear();

			// The list is reloaded before scheduling, so it is refreshed even when scheduling only
			// shows the "Alarm is null" toast.
			reloadAll();
			  
			// An empty date means the note has no reminder; otherwise the date is in yyyy-MM-dd
			// HH:mm form as built by the dialog's OK handler.
			if(!date.equals("")) {
				scheduleAlarm(date, newId, description);
			}
		} 
		catch(SQLiteException e) {
		    Log.e(DiaryNotesActivity.class.getSimpleName(), "Could not execute the query");
		} 
	}
	
	/**
	 * Включение оповещения
	 */
	public void scheduleAlarm(String date, String sid, String description) {
		Context context = getApplicationContext();
		// alarmReceiver is created in onCreate; while it is null this only shows a toast and
		// schedules nothing.
		if(alarmReceiver != null)
			alarmReceiver.schedule(context, date, sid, description);
		else
		    Toast.makeText(context, "Alarm is null", Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Диалог добавления записи
	 */
	public void showNoteDialog(final DiaryNote note) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_note, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(promptsView);
		
		Date current_datetime = null;

		// The sql formats match the stored notes.date and the human ones match the text the
		// pickers write, so parsing with one and formatting with the other converts between them.
		final SimpleDateFormat sqlDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		final SimpleDateFormat humanDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		final EditText edittextDate = (EditText) promptsView.findViewById(R.id.edittext_date);
		final EditText edittextTime = (EditText) promptsView.findViewById(R.id.edittext_time);
		final EditText edittextDescription = (EditText) promptsView.findViewById(R.id.edittext_description);
		final Calendar c = Calendar.getInstance();
		// TYPE_NULL keeps the keyboard away from these fields, so their text comes only from the
		// date and time pickers.
		edittextDate.setInputType(InputType.TYPE_NULL);
		edittextTime.setInputType(InputType.TYPE_NULL);

		String current_date = "";
		String current_time = "";
		if(note != null) {
			try {
				// An empty stored date leaves both fields blank and current_datetime null. If
				// parsing fails, the two setText calls are skipped, so the fields also stay blank
				// while the description is still filled.
				if(!note.date.equals("")) {
					current_datetime = sqlDateTimeFormat.parse(note.date);
					current_date = dateFormat.format(current_datetime);
					current_time = timeFormat.format(current_datetime);
				}
				edittextDate.setText(current_date);
				edittextTime.setText(current_time);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			edittextDescription.setText(note.description);
		}

		// The picker opens at the note's saved date, or at today when current_datetime is null,
		// and writes dd.MM.yyyy text that the OK handler can parse.
		View.OnClickListener dateListener = new DateClickListener(this, current_datetime, edittextDate, dateFormat);
		edittextDate.setOnClickListener(dateListener);
		
		View.OnClickListener timeListener = new TimeClickListener(this, edittextTime, timeFormat);
		edittextTime.setOnClickListener(timeListener);

		// Not cancelable, so the dialog closes only through OK or Cancel.
		builder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									String sqlDateTime = "";
									String humanDate = edittextDate.getText().toString();
									String humanTime = edittextTime.getText().toString();

									// Without a date the note is saved with an empty date and gets
									// no alarm. A date without a time gets noon: "05.03.2020"
									// becomes "05.03.2020 12:00", stored as "2020-03-05 12:00".
									if(!humanDate.equals("")) {
										if (humanTime.equals("")) humanTime = "12:00";
										String humanDateTime = humanDate + " " + humanTime;
										Date dt = humanDateTimeFormat.parse(humanDateTime);
										sqlDateTime = sqlDateTimeFormat.format(dt);
									}
									String description = edittextDescription.getText().toString();
									// A null note means the dialog was opened for adding;
									// otherwise the edited note's id selects the row to update.
									if(note == null) {
										insertNote(sqlDateTime, description);
									}
									else {
										updateNote(Integer.toString(note.id), sqlDateTime, description);
									}
								}
								catch(ParseException e) {
									// On a parse failure nothing is written, and the dialog still
									// closes.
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

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Запрос подтверждения удаления заметки
	 */
	public void confirmDelete(final String sid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.action_delete_item)
				.setMessage(R.string.confirm_delete_note)
				.setIcon(R.drawable.ic_delete_black_24dp)
				.setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ContentValues cv = new ContentValues();
						try {
							// Deletion only sets del=1, so the row stays in the table and
							// loadNotes filters it out; date_edit is cleared as on every edit
							// here.
							cv.put("del", 1);
							cv.putNull("date_edit");
							// Unlike updateNote, the row is matched by id alone, without the child
							// filter.
							getDatabase().update("notes", cv, "id=" + sid, null);
							Log.d("DiaryNotesActivity", "delete note");
							reloadAll();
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
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Редактирование записи
	 */
	public void updateNote(String sid, String date, String description) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("date", date);
			cv.put("description", description);
			cv.putNull("date_edit");
			// Matching also on id_children limits the update to a note of the current child.
			getDatabase().update("notes", cv, "id=" + sid + " and id_children=" + getChildId(), null);
			Log.d("DiaryNotesActivity", "update note");
			cv.clear();

			reloadAll();

			if(!date.equals("")) {
				scheduleAlarm(date, sid, description);
			}
		} 
		catch(SQLiteException e) {
		    Log.e(DiaryNotesActivity.class.getSimpleName(), "Could not execute the query");
		} 		
	}
	
	@Override
	protected void onChildChanged() {
		// Switching the child changes which notes the join in loadNotes returns, so the whole list
		// is reloaded.
		reloadAll();
	}
	
	/**
	 * Вызов диалога добавления напоминания
	 */
	public void showAddDialog() {
		showNoteDialog(null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())  {
	     	case R.id.btnAdd:
	     		showAddDialog();
	    }
	     
	    // Every click, not only the add button, is passed on to the base activity.
	    super.onClick(v);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The context-menu position indexes notes directly, which holds because the adapter is
		// built from this same list in the same order.
		DiaryNote selectedNote = notes.get(info.position);
		switch(item.getItemId()) {
		case R.id.edit_item:
			showNoteDialog(selectedNote);
			return true;
		case R.id.delete_item:
			confirmDelete(Integer.toString(selectedNote.id));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.diary_notes);
	    setupToolbar();

		listView = (ListView)findViewById(R.id.list);
		// Registering the list makes a long press open the menu inflated in onCreateContextMenu,
		// whose edit and delete items are handled in onContextItemSelected.
		registerForContextMenu(listView);
		
		addButton = (ImageButton)findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);

		alarmReceiver = new AlarmManagerBroadcastReceiver();
		// Assigned before reloadAll because updateAdapter and the upload thread use it.
		context = this;

		reloadAll();

		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		if(AppHelper.getPayVariant() == 2) {
			AppHelper.applyThemeBackground(rlRoot);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_diary, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Обновление данных с сервера и последующей переинициализация списка заметок
	 */
	public void reloadAll() {
		// syncData only starts a thread and returns, so loadNotes reads the local table right away
		// without waiting for the upload.
		syncData();		
		loadNotes();
		updateAdapter();
	}
	
	/**
	 * Синхронизация данных
	 */
	public void syncData() {
		// The upload runs off the main thread and gets the activity context.
		new Thread(new Runnable() {
			public void run() {
				NotesUpload sync = new NotesUpload();
				sync.sync(context);
			}
		}).start();
	}
}
