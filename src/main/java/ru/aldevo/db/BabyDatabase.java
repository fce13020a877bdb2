/*
 * Keeps the app's local data in an SQLite file named "bldb" at schema version 14, through a nested
 * SQLiteOpenHelper. The calls must come in order: the constructor stores the context, open()
 * builds the helper and opens a writable handle, and checkTables() then creates the whole schema
 * when posts is missing, since onCreate does nothing. Databases from older app builds are brought
 * up to date step by step in onUpgrade. The query helpers reach the database through the helper
 * and return "" or -1 when no row matches or when an SQLiteException is caught and logged.
 */
package ru.aldevo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChildItem;
import ru.aldevo.util.AppHelper;

public class BabyDatabase {

	private final Context context;
	/**
	 * Null until open() runs. Every query method dereferences it through getDbHelper(), so none of
	 * them can be called before open().
	 */
	private DbOpenHelper dbHelper;
	/**
	 * Writable handle set by open(). createTables, checkTables and the drop and create helpers for
	 * data tables use it directly, while the query methods ask the helper for their own handle.
	 */
	public SQLiteDatabase db;

	private class DbOpenHelper extends SQLiteOpenHelper 
	{
		DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{ super(context, name, factory, version); }

		// Tables are created by checkTables() once the database is open
		@Override
		public void onCreate(SQLiteDatabase db) {}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws. Overriding it with only a toast lets an
		 * older app build open a newer file without changing its schema.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			AppHelper.showToast(context, context.getString(R.string.You_try_to_run_older_app_version));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Each step is guarded by old < N and new >= N, so every step between the two versions
			// runs exactly once and in ascending order. For example, an upgrade from 3 to 14 skips
			// steps 2 and 3, because 3 < 2 and 3 < 3 are false, then runs steps 4 through 14.
			if ((oldVersion < 2) && (newVersion >= 2)) {
				db.execSQL("alter table posts add column num integer default 0;");
			}

			if ((oldVersion < 3) && (newVersion >= 3)) {
				db.execSQL("alter table posts add column is_pro integer default 0;");
			}

			if ((oldVersion < 4) && (newVersion >= 4)) {
				db.execSQL("create table vaccinations(id integer primary key,name text,tip text,age text default null"
						+",days integer default 0,date_edit text default null,lang text,version integer default 1"
						+",del integer default 0);");
			}

			// Step 5 adds the id_children link to three existing tables and creates the children
			// table they point to.
			if ((oldVersion < 5) && (newVersion >= 5)) {
				db.execSQL("alter table rates add column id_children integer;");
				db.execSQL("alter table photos add column id_children integer;");
				db.execSQL("alter table notes add column id_children integer;");
				db.execSQL("create table children(id integer primary key autoincrement,name text default ''" +
						",birthday text default ''" +
						",photo text,date_edit text" +
						",id_server integer,sex integer default -1,is_main integer default 0" +
						",del integer default 0);");
				// Dropping and recreating vaccinations discards any rows it held, including a
				// table made moments earlier by step 4 on the same upgrade.
				db.execSQL("drop table vaccinations;");
				db.execSQL("create table vaccinations(id integer primary key,name text,tip text,age text default null"
						+",days integer default 0,date_edit text default null"
						+",lang text,version integer default 1,del integer default 0);");

				db.execSQL("create table vaccinations_users(id integer primary key autoincrement,date_plan text default null"
						+",date_fact text default null,date_edit text default null,id_children integer,id_vacc integer"
						+",del integer default 0);");
			}

			if ((oldVersion < 6) && (newVersion >= 6)) {
				db.execSQL("create table teeth(id text,date text default null,description text"
						+",date_edit text,id_server integer,id_children integer"
						+",del integer default 0);");
			}

			if ((oldVersion < 7) && (newVersion >= 7)) {
				db.execSQL("create table feedback(id integer primary key autoincrement,message text"
						+",src text,date_edit text default null,is_admin integer default 0"
						+",id_user integer,id_server integer"
						+",del integer default 0);");

				db.execSQL("create table feedback_users(id integer primary key autoincrement,id_user integer"
						+",account text,date_edit text default null,message text,cnt integer default 0"
						+",is_payed integer default 0,del integer default 0);");
			}

			if ((oldVersion < 8) && (newVersion >= 8)) {
				db.execSQL("create table events_groups(id integer primary key,name text,description text"
						+",date_edit text default null,lang text,version integer default 1,del integer default 0);");

				db.execSQL("create table events_templates(id integer primary key,id_group integer,action text"
						+",date_edit text default null,month integer default 0,version integer default 1,del integer default 0);");

				db.execSQL("create table events(id integer primary key autoincrement,id_group integer"
						+",id_template integer default 0,date text default null,time text default null"
						+",action text,description text,date_edit text default null"
						+",id_server integer,id_children integer,is_checked integer default 1"
						+",month integer default 0,del integer default 0);");
			}

			if ((oldVersion < 9) && (newVersion >= 9)) {
				// The drop and recreate empties events_templates. The column list is the same as
				// in step 8.
				db.execSQL("drop table events_templates;");
				db.execSQL("create table events_templates(id integer primary key,id_group integer,action text"
						+",date_edit text default null,month integer default 0,version integer default 1,del integer default 0);");
			}

			if ((oldVersion < 10) && (newVersion >= 10)) {
				// feedback_users is rebuilt with the same columns as step 7, so its existing rows
				// are lost.
				db.execSQL("drop table feedback_users;");
				db.execSQL("create table feedback_users(id integer primary key autoincrement,id_user integer"
						+",account text,date_edit text default null,message text,cnt integer default 0"
						+",is_payed integer default 0,del integer default 0);");

				db.execSQL("create table norms_groups(id integer primary key,name text,description text"
						+",date_edit text default null,lang text,is_main integer default 0,version integer default 1"
						+",del integer default 0);");

				db.execSQL("drop table norms;");
				db.execSQL("create table norms(id integer primary key,month integer,id_groups integer"
						+",rost_min real,rost_max real,ves_min real,ves_max real"
						+",head_min real,head_max real,body_min real,body_max real,lang text"
						+",date_edit text default null,version integer default 1,del integer default 0"
						+",sex integer default -1);");
			}

			if ((oldVersion < 11) && (newVersion >= 11)) {
				db.execSQL("alter table photos add column is_main integer default 0;");
			}

			if ((oldVersion < 12) && (newVersion >= 12)) {
				// Tables made by the steps above have these columns already: add only the missing ones
				addColumn(db, "norms_groups", "version integer default 1");
				addColumn(db, "norms", "version integer default 1");
				addColumn(db, "vaccinations", "version integer default 1");
				addColumn(db, "events_groups", "version integer default 1");
				addColumn(db, "events_templates", "version integer default 1");
				addColumn(db, "norms", "sex integer default -1");
			}

			if ((oldVersion < 13) && (newVersion >= 13)) {
				addColumn(db, "feedback", "src text");
			}

			if ((oldVersion < 14) && (newVersion >= 14)) {
				addColumn(db, "feedback", "id_server integer");
			}
		}

		// Adds the column (its name, then its type) unless the table has it already.
		private void addColumn(SQLiteDatabase db, String table, String column) {
			// With limit 0 the cursor holds no rows but still carries the table's column names,
			// which is all the existence check needs.
			Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
			// The column name is the first word of the definition. For example, "version integer
			// default 1" gives "version", and getColumnIndex returns -1 when the table lacks it.
			boolean exists = cursor.getColumnIndex(column.split(" ")[0]) >= 0;
			cursor.close();
			if (!exists) {
				db.execSQL("alter table " + table + " add column " + column + ";");
			}
		}
	}

	/**
	 * Only the context is stored here; no database is opened until open() is called.
	 */
	public BabyDatabase(Context context) { this.context = context; }

	private void createTables()
	{
		// Builds the full version-14 schema in one pass. It must equal what the onUpgrade steps
		// produce from older versions, so a new column belongs both here and in a new upgrade
		// step, and also in createDataTables when the table is a user data table.
		db.execSQL("create table posts(id integer primary key, name text"
				+",id_parent integer,tip integer,html text,favorite integer default 0"
				+",del integer default 0,num integer default 0,is_pro integer default 0"
				+");");
		db.execSQL("create table images(name text,id_posts integer);");
		db.execSQL("create table config(last_post text);");

		db.execSQL("create table rates(id integer primary key autoincrement,data text"
				+",rost real,ves real,head real,body real,date_edit text,id_server integer"
				+",id_children integer,del integer default 0);");

		db.execSQL("create table photos(id integer primary key autoincrement,data text"
				+",path text,description text,date_edit text,id_server integer"
				+",id_children integer,del integer default 0,is_main integer default 0);");

		db.execSQL("create table notes(id integer primary key autoincrement,date text default null"
				+",time text default null,description text,date_edit text,id_server integer"
				+",is_remind integer default 0,id_children integer"
				+",del integer default 0);");

		db.execSQL("create table vaccinations(id integer primary key,name text,tip text,age text default null"
				+",days integer default 0,date_edit text default null,lang text,version integer default 1"
				+",del integer default 0);");

		db.execSQL("create table vaccinations_users(id integer primary key autoincrement,date_plan text default null"
				+",date_fact text default null,date_edit text default null,id_children integer,id_vacc integer"
				+",del integer default 0);");

		db.execSQL("create table children(id integer primary key autoincrement,name text default '',birthday text default ''"
				+",photo text,date_edit text,id_server integer,sex integer default -1,is_main integer default 0"
				+",del integer default 0);");

		db.execSQL("create table teeth(id text,date text default null,description text"
				+",date_edit text,id_server integer,id_children integer"
				+",del integer default 0);");

		db.execSQL("create table feedback(id integer primary key autoincrement,message text,src text"
				+",date_edit text default null,is_admin integer default 0"
				+",id_user integer,id_server integer"
				+",del integer default 0);");

		db.execSQL("create table feedback_users(id integer primary key autoincrement,id_user integer"
				+",account text,date_edit text default null,message text,cnt integer default 0"
				+",is_payed integer default 0,del integer default 0);");

		db.execSQL("create table events_groups(id integer primary key,name text,description text"
				+",date_edit text default null,lang text,version integer default 1,del integer default 0);");

		db.execSQL("create table events_templates(id integer primary key,id_group integer,action text"
				+",date_edit text default null,month integer default 0,version integer default 1,del integer default 0);");

		db.execSQL("create table events(id integer primary key autoincrement,id_group integer"
				+",id_template integer default 0,date text default null,time text default null"
				+",action text,description text,date_edit text default null"
				+",id_server integer,id_children integer,is_checked integer default 1"
				+",month integer default 0,del integer default 0);");

		db.execSQL("create table norms_groups(id integer primary key,name text,description text"
				+",date_edit text default null,lang text,is_main integer default 0,version integer default 1"
				+",del integer default 0);");

		db.execSQL("create table norms(id integer primary key,month integer,id_groups integer"
				+",rost_min real,rost_max real,ves_min real,ves_max real"
				+",head_min real,head_max real,body_min real,body_max real,lang text"
				+",date_edit text default null,version integer default 1,del integer default 0"
				+",sex integer default -1);");

		// config is meant to hold one row. resetLastPost later writes the same starting value back
		// into every config row.
		ContentValues cv = new ContentValues();
		cv.put("last_post", "2016-01-01");

		db.insert("config", null, cv);
		cv.clear();
	}

	/**
	 * These are the tables cleared by resetTables. Reference tables such as posts, images,
	 * config, vaccinations, events_groups, events_templates and norms_groups are kept. The
	 * statements must match the same tables in createTables.
	 */
	private void createDataTables() {
		db.execSQL("create table rates(id integer primary key autoincrement,data text"
				+",rost real,ves real,head real,body real,date_edit text,id_server integer"
				+",id_children integer,del integer default 0);");

		db.execSQL("create table photos(id integer primary key autoincrement,data text"
				+",path text,description text,date_edit text,id_server integer"
				+",id_children integer,del integer default 0,is_main integer default 0);");

		db.execSQL("create table notes(id integer primary key autoincrement,date text default null"
				+",time text default null,description text,date_edit text,id_server integer"
				+",is_remind integer default 0,id_children integer"
				+",del integer default 0);");

		db.execSQL("create table vaccinations_users(id integer primary key autoincrement,date_plan text default null"
				+",date_fact text default null,date_edit text default null,id_children integer,id_vacc integer"
				+",del integer default 0);");

		db.execSQL("create table children(id integer primary key autoincrement,name text default '',birthday text default ''"
				+",photo text,date_edit text,id_server integer,sex integer default -1,is_main integer default 0"
				+",del integer default 0);");

		db.execSQL("create table teeth(id text,date text default null,description text"
				+",date_edit text,id_server integer,id_children integer"
				+",del integer default 0);");

		db.execSQL("create table feedback(id integer primary key autoincrement,message text,src text"
				+",date_edit text default null,is_admin integer default 0"
				+",id_user integer,id_server integer"
				+",del integer default 0);");

		db.execSQL("create table feedback_users(id integer primary key autoincrement,id_user integer"
				+",account text,date_edit text default null,message text,cnt integer default 0"
				+",is_payed integer default 0,del integer default 0);");

		db.execSQL("create table events(id integer primary key autoincrement,id_group integer"
				+",id_template integer default 0,date text default null,time text default null"
				+",action text,description text,date_edit text default null"
				+",id_server integer,id_children integer,is_checked integer default 1"
				+",month integer default 0,del integer default 0);");

		db.execSQL("create table norms(id integer primary key,month integer,id_groups integer"
			+",rost_min real,rost_max real,ves_min real,ves_max real"
			+",head_min real,head_max real,body_min real,body_max real,lang text"
			+",date_edit text default null,version integer default 1,del integer default 0"
			+",sex integer default -1);");
	}

	/**
	 * A plain drop table throws if the table does not exist, so this assumes the full schema is
	 * already in place. Each dropped table is recreated by createDataTables.
	 */
	private void dropDataTables() {
		db.execSQL("drop table rates;");
		db.execSQL("drop table photos;");
		db.execSQL("drop table notes;");
		db.execSQL("drop table vaccinations_users;");
		db.execSQL("drop table children;");
		db.execSQL("drop table teeth;");
		db.execSQL("drop table feedback;");
		db.execSQL("drop table feedback_users;");
		db.execSQL("drop table events;");
		db.execSQL("drop table norms;");
	}

	private DbOpenHelper getDbHelper()
	{ return dbHelper; }

	/**
	 * Looks up the undeleted post with tip 2 and the given num, and returns its id from the first
	 * matching row. It returns "" when there is no match or the query fails. num is an int, so
	 * concatenating it into the SQL yields only digits.
	 */
	public String getPostId(int num)
	{
		Cursor cursor = null;
		String s = "";
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery("select id from posts where tip=2 and del=0 and num=" +num, null);

			// moveToFirst returns false on an empty result, which leaves s at "".
			if ((cursor != null) && cursor.moveToFirst()) {
				s = cursor.getString(cursor.getColumnIndex("id"));
			}
		}
		catch (SQLiteException e) {
			Log.e(this.getClass().getSimpleName(), "Could not open query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return s;
	}

	// Creates all tables when the posts table does not exist yet
	public void checkTables()
	{
		// checkTables does nothing before open() or after close(), when the handle is absent or
		// closed.
		if (db == null) {
			return ;
		}

		if (!db.isOpen()) {
			return ;
		}

		int count = 0;
		// The count against sqlite_master is 1 when a table named posts exists and 0 otherwise.
		Cursor cursor = db.rawQuery("select COUNT(*) from sqlite_master where type = ? and name = ?",
                                    new String[] {"table", "posts"});

		if (!cursor.moveToFirst()) {
			return ;
		}

		count = cursor.getInt(0);
		cursor.close();
		Log.i("count=", Integer.toString(count));

		// Only posts is checked. If it exists, the whole schema is taken to exist and nothing else
		// is created.
		if (count == 0) {
			createTables();
		}
	}

	/**
	 * A null where clause deletes every row of the named table but keeps the table. A failure,
	 * such as an unknown table, is only logged.
	 */
	public void clearTable(String table) {
		SQLiteDatabase query_db = getDbHelper().getWritableDatabase();
		try {
			query_db.delete(table, null, null);
		}
		catch(SQLiteException e) {
			Log.e(BabyDatabase.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * The server id is bound as a query argument. Only the first matching child's local id is
	 * returned, or "" when none matches or the query fails.
	 */
	public String getChildIdByServerId(String server_id) {
		Cursor cursor = null;
		String res = "";
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery("select id from children where id_server=?",
					new String[] {String.valueOf(server_id)});

			if ((cursor != null) && cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("id"));
			}
		}
		catch(SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return res;
	}

	/**
	 * The null where clause updates every config row, restoring the same starting value that
	 * createTables inserts.
	 */
	public void resetLastPost() {
		SQLiteDatabase query_db = getDbHelper().getWritableDatabase();
		ContentValues cv = new ContentValues();

		try {
			cv.put("last_post", "2016-01-01");
			query_db.update("config", cv, null, null);
			cv.clear();
		}
		catch(SQLiteException e) {
			Log.e(BabyDatabase.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * The URL is built from the server id, not the local path. For example, id_server 42 gives the
	 * API base followed by "images/diary_photos/42.jpg". The result is "" when the child has no
	 * undeleted main photo.
	 */
	public String getMainPhotoPath(String id_children)
	{
		Cursor cursor = null;
		String res = "";
		// Only the first undeleted main photo found for the child is used if several are flagged.
		String query = "SELECT id_server FROM photos WHERE del = 0 and is_main=1 and id_children=?";
        SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery(query, new String[] {String.valueOf(id_children)});

			if ((cursor != null) && cursor.moveToFirst()) {
				res = AppHelper.getApiUrl(context) + "images/diary_photos/"
                        + cursor.getString(cursor.getColumnIndex("id_server")) + ".jpg";
			}
		}
		catch(SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return res;
	}

	/**
	 * Closes the helper and the handles it opened, including the one held in db. Calling open()
	 * again builds a fresh helper.
	 */
	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Lists undeleted children in the order the query returns them, or an empty list when there
	 * are none or the query fails.
	 */
	public List<ChildItem> getChildren() {
		List<ChildItem> list = new ArrayList<>();
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			Cursor cursor = query_db.rawQuery("SELECT  * FROM children WHERE DEL = 0", null);

			if (cursor.moveToFirst()) {
				do {
					// Columns 0 and 1 are read by position, which relies on children being created
					// with id first and name second, as both create statements do.
					ChildItem ci = new ChildItem(
							cursor.getString(0),
							cursor.getString(1)
					);
					list.add(ci);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(SQLiteException e) {
			Log.e(BabyDatabase.class.getSimpleName(), "Could not execute the query");
		}

		return list;
	}

	/**
	 * First clears is_main on every child, then sets it on the one with this id. For example, with
	 * children 1 (main) and 2, setMainChild("2") leaves only child 2 marked. An id that matches no
	 * row leaves no child marked.
	 */
	public void setMainChild(String id) {
		SQLiteDatabase query_db = getDbHelper().getWritableDatabase();
		ContentValues cv = new ContentValues();

		try {
			cv.put("is_main", 0);
			query_db.update("children", cv, null, null);

			cv.put("is_main", 1);
			query_db.update("children", cv, "id=?", new String[] {String.valueOf(id)});
			cv.clear();
		}
		catch(SQLiteException e) {
			Log.e(BabyDatabase.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * The version number here must be raised whenever onUpgrade gains a new step.
	 * getWritableDatabase is the call that triggers onCreate, onUpgrade or onDowngrade when the
	 * file's version differs.
	 */
	public void open() {
		dbHelper = new DbOpenHelper(context, "bldb", null, 14);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns the birthday of the first child with is_main = 1, or "" when none is found or the
	 * query fails. This query has no del filter.
	 */
	public String getMainChildBirthday() {
		Cursor cursor = null;
		String res = "";
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery("select birthday from children where is_main=1", null);

			if ((cursor != null) && cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("birthday"));
			}
		}
		catch(SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could open the query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return res;
	}

	/**
	 * Returns the local id of the undeleted main child, or "" when none exists, for example after
	 * setMainChild is given an unknown id.
	 */
	public String getMainChildId()
	{
		Cursor cursor = null;
		String res = "";
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery("select id from children where is_main=1 and del=0", null);

			if ((cursor != null) && cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex("id"));
			}
		}
		catch(SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return res;
	}

	/**
	 * Starts at -1, which is also the column default for sex, so a main child with an unset sex
	 * and no main child at all both give -1.
	 */
	public int getMainChildSex() {
		Cursor cursor = null;
		int res = -1;
		SQLiteDatabase query_db = getDbHelper().getReadableDatabase();

		try {
			cursor = query_db.rawQuery("select sex from children where is_main=1", null);

			if ((cursor != null) && cursor.moveToFirst()) {
				res = cursor.getInt(cursor.getColumnIndex("sex"));
			}
		}
		catch(SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could open the query");
		}
		finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return res;
	}

	// Drops and recreates the user data tables
	public void resetTables() {
		// Dropping must come first, because the create statements fail while a table of the same
		// name still exists. The reference tables stay untouched, and the config row keeps its
		// last_post value.
		dropDataTables();
		createDataTables();
	}
}
