/*
 * Downloads teeth records changed on the server since the newest local edit and merges them into
 * the local teeth table. syncTeeth stores the context, opens the database and sends lastEditDate
 * as last_edit. For each element of the returned JSON array, getChildId maps the server child id
 * to a local one, and saveTooth uses toothExists to update or insert by server id. All writes
 * share one transaction that commits only if the whole run finishes without an exception. The db
 * and helper fields are assigned in syncTeeth, which must run before any private method touches
 * db.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.aldevo.db.BabyDatabase;
import ru.aldevo.util.AppHelper;

public class TeethDownload {
	BabyDatabase helper;
	SQLiteDatabase db;
	String logTag = "GetTeeth";
	private Context context;

	/**
	 * True when a teeth row with this server id exists, judged by whether the cursor has a first
	 * row. A logged SQLiteException yields false, so saveTooth then inserts.
	 */
	private Boolean toothExists(String idServer) {
		Boolean res = false;
		Cursor cur = null;
		try {
			String querie = "select id from teeth where id_server = ?";
			cur = db.rawQuery(querie, new String[] { idServer });
			if (cur != null) {
				if (cur.moveToFirst())
					res = cur.moveToFirst();
			}
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			// any other failure is swallowed as well
			return res;
		}
	}

	/**
	 * Spaces in the newest date_edit become %20 for the URL query. An empty table gives NULL from
	 * max, which coalesce replaces with a fixed default date. A query error leaves an empty
	 * string.
	 */
	private String lastEditDate() {
		String date = "";
		Cursor cur = null;
		try {
			String querie = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "teeth";
			cur = db.rawQuery(querie, null);
			if (cur != null) {
				if (cur.moveToFirst())
					date = cur.getString(cur.getColumnIndex("date_edit"));
			}
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			// any other failure is swallowed as well
			return date;
		}
	}

	/**
	 * Besides the server id, the local id column is written from the JSON id_tooth, and the JSON
	 * date goes to the date column. Rows without a local child are skipped.
	 */
	private void saveTooth(String idTooth, String data, String description, String del, String dateEdit, String idChild, String idServer) {
		if (AppHelper.firstNonNull(idChild, "").equals(""))
			return;

		// A SQLiteException is logged here, so a single failing row neither reaches syncTeeth nor
		// blocks the commit.
		try {
			ContentValues values = new ContentValues();
			values.put("id", idTooth);
			values.put("date", data);
			values.put("description", description);
			values.put("del", del);
			values.put("date_edit", dateEdit);
			values.put("id_children", idChild);
			values.put("id_server", idServer);

			if (toothExists(idServer)) {
				String where = "id_server=?";
				db.update("teeth", values, where, new String[] { idServer });
				Log.d(logTag, "update tooth id_server=" + idServer);
			}
			else {
				db.insert("teeth", null, values);
				Log.d(logTag, "insert tooth id_server=" + idServer);
			}
			values.clear();
		} catch (SQLiteException se) {
			Log.e(TeethDownload.class.getSimpleName(), "Could not create or Open the database");
		}
	}

	/**
	 * Looks up the local children.id for a server child id. It returns an empty string when there
	 * is no match or the query fails, which makes saveTooth drop the row.
	 */
	private String getChildId(String idServer) {
		String id = "";
		Cursor cur = null;
		try {
			String querie = "select id from children where id_server=?";
			cur = db.rawQuery(querie, new String[] { idServer });

			if (cur != null) {
				if (cur.moveToFirst())
					id = cur.getString(cur.getColumnIndex("id"));
			}
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
			// any other failure is swallowed as well
			return id;
		}
	}


	public void syncTeeth(Context context) {
		// Kept in a field so the calls below and any later use read the same context.
		this.context = context;

		helper = new BabyDatabase(this.context);
		helper.open();
		db = helper.db;

		String urlParameters = "account=" + AppHelper.getAccount(this.context) + "&code=" + AppHelper.getAndroidId(this.context) +"&last_edit=" + lastEditDate();

		db.beginTransaction();
		try {
			String url = AppHelper.getApiUrl(this.context) + "get_teeth.php?" + urlParameters;
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppHelper.shortTimeout);
			connection.setReadTimeout(10000);
			// setDoOutput(true) turns the request into a POST with an empty body, because only a
			// flush is written; parameters are carried in the query string.
			connection.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer sb = new StringBuffer();

			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
				System.out.println(line);
			}
			wr.close();
			rd.close();

			String response = sb.toString();
			if (!response.equals("")) {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);

					String idChild = getChildId(obj.getString("id_children"));
					saveTooth(obj.getString("id_tooth"), obj.getString("date"), obj.getString("description"), obj.getString("del"), obj.getString("date_edit"), idChild,
							obj.getString("id"));
				}
			}
			// Only reached without an exception, so any network, JSON or missing-key failure rolls
			// back every tooth saved in this run.
			db.setTransactionSuccessful();

		} catch (Exception ex) {
		    ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
		helper.close();
	}
}
