/*
 * Lists feedback users from the local feedback_users table, filtered by their del flag, and opens
 * a feedback screen for a tapped or newly added user. reloadData runs loadUsers and then
 * refreshList. It is called on create, on each resume, after an insert, after a delete or restore,
 * on a filter change and when a "new_message" broadcast arrives. The filter is shared state: the
 * options menu sets it and saves it to preferences, and loadFilter reads it back on create. Delete
 * and restore update the local row first, then send the change on a background thread.
 */
package ru.aldevo.feedback;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.franmontiel.localechanger.LocaleChanger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.adapter.FeedbackUsersAdapter;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.FeedbackUser;
import ru.aldevo.sync.FeedbackDeleteSender;
import ru.aldevo.util.AppHelper;

public class FeedbackUsersActivity extends AppCompatActivity implements View.OnClickListener {
	private Context context;
    
    private Toolbar toolbar;
    private FloatingActionButton fab;
    
	/**
	 * 0 shows rows with del=0, 1 shows rows with del=1, and -1 drops the del condition so every
	 * row shows; it is persisted under "feedback_filter_deleted".
	 */
	private int filterDeleted;
	private ArrayList<FeedbackUser> users = new ArrayList<>();
	private ListView listView;
	private SQLiteDatabase database;
	private BabyDatabase dbHelper;
	/**
	 * Static, so it is one value for the whole process. It is set true in onCreate and onResume
	 * and false in onPause, and the receiver returns it for "check_active" requests.
	 */
	public static Boolean active = false;
	
	BroadcastReceiver receiver;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// The wrapped context becomes this activity's base context, so every later resource lookup
		// goes through it.
		super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(newBase));
	}
	
	public class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FeedbackUser curUser;
			Intent intent;
			
			// position indexes users directly, which only holds because refreshList builds the
			// adapter from this same list.
			curUser = users.get(position);
			
			intent = new Intent(getApplicationContext(), FeedbackActivity.class);
			// Unlike openFeedback, this path also passes is_payed, and id_user is already an int
			// taken from the row.
			intent.putExtra("is_admin", AppHelper.isAdmin);
			intent.putExtra("id_user", curUser.idUser);
			intent.putExtra("account", curUser.account);
			intent.putExtra("is_payed", curUser.isPayed);
			startActivity(intent);
		}
		
	}
	
	
	private void saveIntPreference(String preferenceName, int val){
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sp.edit();
		editor.putInt(preferenceName, val);
		// apply writes in the background; the value is read back by loadFilter on the next
		// onCreate.
		editor.apply();
	}
	
	private void addUser(String account, String id_user) {
		ContentValues cv;
		
		cv = new ContentValues();
		
		try{
			cv.put("account", account);
			cv.put("id_user", id_user);
			
			// Only account and id_user are set here, so whether the new row shows depends on its
			// del value matching the current filter.
			database.insert("feedback_users", null, cv);
			
			cv.clear();
			
			reloadData();
		}catch(SQLiteException e){
			Log.e(FeedbackUsersActivity.class.getSimpleName(), "Could not execute the query");
		}
	}
	
	/**
	 * Each call starts a new thread that nothing joins, and its result is not reported back to the
	 * screen.
	 */
	private void syncUserInBackground(final int userId, final int feedbackDel){
		Thread thread= new Thread(new Runnable() {
			public void run() {
				FeedbackDeleteSender feedbackDeleteSender= new FeedbackDeleteSender(userId, feedbackDel);
				feedbackDeleteSender.send(context);
			}
		});
		thread.start();
	}
	
	private void openFeedback(String account, String id_user){
		Intent intent;
		
		intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("is_admin", AppHelper.isAdmin);
		// Cannot throw here, because the dialog's OK handler only calls this after the same parse
		// succeeds.
		intent.putExtra("id_user", Integer.parseInt(id_user));
		intent.putExtra("account", account);
		
		startActivity(intent);
	}
	
	private void showAddUserDialog() {
		LayoutInflater layoutInflater;
		View promptView;
		AlertDialog.Builder alertDialogBuilder;
		
		layoutInflater = LayoutInflater.from(this);
		promptView = layoutInflater.inflate(R.layout.dialog_feedback, null);
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);

		final EditText editAccount = (EditText) promptView.findViewById(R.id.edittext_account);
		final EditText editIdUser = (EditText) promptView.findViewById(R.id.edittext_id_user);

		// setup a dialog window
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				String account = editAccount.getText().toString();
				String id_user = editIdUser.getText().toString();
				// An id that is not a number adds no row and opens nothing.
				try {
					Integer.parseInt(id_user);
				} catch (NumberFormatException e) {
					return;
				}
				// The row is inserted and the list reloaded before the feedback screen opens. Only
				// id_user is checked, so an empty account is still stored.
				addUser(account, id_user);
				openFeedback(account, id_user);
			}
		})
		.setNegativeButton(getString(R.string.Cancel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	private void loadFilter() {
		SharedPreferences sp;
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		filterDeleted = sp.getInt("feedback_filter_deleted", 0);
	}
	
	private void refreshList() {
		BaseAdapter adapter;
		final int savedTop;
		final int firstVisible;
		View firstChildView;
		
		// The scroll position is captured before setAdapter resets it, then restored in a posted
		// runnable so it runs after the new rows are laid out. Example: if row 5 is first and
		// scrolled 30px up, its top is -30 and setSelectionFromTop(5, -30) restores that view.
		if(users.size() > 0) {
			firstVisible = listView.getFirstVisiblePosition();
			firstChildView = listView.getChildAt(0);
			savedTop = (firstChildView == null) ? 0 : firstChildView.getTop();
			
			adapter = new FeedbackUsersAdapter(context, users);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(firstVisible, savedTop);
				}
			});
		} else {
			// A null adapter clears rows left over from an earlier load.
			listView.setAdapter(null);
		}
	}
	
	private void loadUsers() {
		Cursor cursor;
		String filterDel;
		FeedbackUser user;
		
		cursor = null;
		try{
			// Example: filterDeleted 1 gives "and f.del=1", while -1 gives "", so "where 1=1"
			// alone matches every row. The 1=1 lets the optional clause always start with "and".
			filterDel = (this.filterDeleted != -1) ? "and f.del=" + this.filterDeleted : "";
			// The list is cleared before the query, so a failed query leaves it empty rather than
			// stale.
			users.clear();
			
			cursor = database.rawQuery("select * " +
										"from feedback_users f " +
										"where 1=1 " +
										filterDel + " " +
										"order by f.date_edit desc", null);
			if((cursor != null) && (cursor.moveToFirst())){
				do{
					user = new FeedbackUser(
						cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getInt(cursor.getColumnIndex("id_user")),
						cursor.getString(cursor.getColumnIndex("account")),
						cursor.getString(cursor.getColumnIndex("date_edit")),
						cursor.getString(cursor.getColumnIndex("message")),
						cursor.getInt(cursor.getColumnIndex("cnt")),
						cursor.getInt(cursor.getColumnIndex("del")),
						cursor.getInt(cursor.getColumnIndex("is_payed"))
					);
					
					users.add(user);
				}while(cursor.moveToNext());
			}
		}catch(SQLiteException e){
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			//close the cursor
			if (cursor != null){
				// Being in finally, the cursor is closed both after a full read and after an
				// exception.
				if (!cursor.isClosed()) cursor.close();
			}
		}
	}
	
	public void reloadData(){
		// Loading must come first, because refreshList only reads the users list.
		loadUsers();
		refreshList();
	}

	/**
	 * newDel is the del value to write (1 deletes, 0 restores), and it also picks the title,
	 * message and button text. rowId is the local row id, while userId is what gets sent.
	 */
	public void confirmToggleDelete(final int rowId, final int userId, final int newDel) {
		AlertDialog alertDialog;
		
		alertDialog = new AlertDialog.Builder(this)
		//set icon
		.setIcon(R.drawable.ic_delete_black_24dp)
		//set title
		.setTitle((newDel == 1) ? R.string.action_delete : R.string.action_restore)
		//set message
		.setMessage((newDel == 1) ? R.string.confirm_delete_record : R.string.confirm_restore_record)
		//set positive button
		.setPositiveButton((newDel == 1) ? R.string.action_delete : R.string.action_restore, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				ContentValues cv;
				
				cv = new ContentValues();
				
				try{
					// Only the row whose local id is rowId changes; if no row matches, nothing is
					// updated and nothing throws.
					cv.put("del", newDel);
					
					database.update("feedback_users",
							cv,
							"id=" + rowId,
							null);
					
					Log.d("FeedbackUsersActivity", "delete/restore user");
					// Sent only if the update did not throw, and with userId rather than rowId. A
					// failed update skips both the sync and the reload.
					syncUserInBackground(userId, newDel);
					reloadData();
				}catch(SQLiteException e){
					Log.e(getClass().getSimpleName(), "Could not execute the query");	
				}

				//dismiss the dialog
				dialogInterface.dismiss();
			}

		})
		//set negative button
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				//dismiss the dialog
				dialogInterface.dismiss();
			}
		}).create();
		alertDialog.show();
	}
	
	public void registerUpdateReceiver(){
		IntentFilter intentFilter;
		
		// Receivers registered this way run onReceive on the main thread, so reloadData can touch
		// the list directly.
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String status;
				Bundle results;
				
				status= intent.getStringExtra("status");
				// Passing true creates an empty bundle when none exists, and for an ordered
				// broadcast the "active" value goes back to the sender as a result extra.
				results= getResultExtras(true);
				
				if(status.equals("check_active")){
					results.putBoolean("active", active);
				}
				
				if(status.equals("new_message")){
					reloadData();
				}
			}
		};

		// Register Update Receiver
		intentFilter= new IntentFilter("ru.aldevo.feedbackusers");
		// With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered to this
		// receiver.
		if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_users);
		
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new FeedbackUsersActivity.ItemClickListener());
		registerForContextMenu(listView);
		
		//Toolbar
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
		
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//alert dialog
				showAddUserDialog();
			}
		});
		
		// The admin flag is stored globally before any click, because both the item click and
		// openFeedback read it from AppHelper.
		AppHelper.isAdmin = getIntent().getBooleanExtra("is_admin", false);
		
		// context must be set before reloadData, because refreshList passes it to the adapter and
		// saveIntPreference uses it.
		context = this;
		
		dbHelper = new BabyDatabase(this);
		dbHelper.open();
		// The database must be open before loadFilter and reloadData run below.
		database = dbHelper.db;
		
		loadFilter();
		reloadData();
		// Registered once per onCreate and removed in onDestroy. It stays registered while the
		// activity is paused, so "new_message" still reloads the list then.
		registerUpdateReceiver();
		active = true;
	}
	
	@Override
	protected void onDestroy(){
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		active = true;
		// Reloading on every resume picks up rows changed while the activity was not in front.
		reloadData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feedback_users, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		
		if (id == R.id.filter_actual) {
			this.filterDeleted = 0;
		}
		else if (id == R.id.filter_deleted) {
			this.filterDeleted = 1;
		}
		else if (id == R.id.filter_all) {
			this.filterDeleted = -1;
		}
		else {
			// Other items are passed on unchanged, and the saved filter is left as it was.
			return super.onOptionsItemSelected(item);
		}
		
		// The filter is saved first, so it survives a restart, and the list is then reloaded with
		// it.
		saveIntPreference("feedback_filter_deleted", this.filterDeleted);
		reloadData();
		
		return true;
	}
	
	@Override
	public void onClick(View v) {}
}
