/*
 * Downloads rows for the rates table that the server reports as changed since the newest local
 * edit, and merges them into the local database. syncRates opens the database, asks lastEditDate
 * for the newest local date_edit and sends it as last_edit. It then walks the returned JSON array
 * and passes each element to saveRate, which calls rateExists to choose between update and insert
 * keyed by the server id. The db and helper fields are set only by syncRates, so the private
 * methods work only during a syncRates call.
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

public class RatesDownload {
	private BabyDatabase helper;
	private SQLiteDatabase db;
	private String logTag = "GetRates";

	/**
	 * True when a rates row with this server id exists, judged only by whether the cursor has a
	 * first row. A SQLiteException is logged and reported as false, which makes saveRate insert.
	 */
	private Boolean rateExists(String idServer) {
		Boolean res = false;
		Cursor cur = null;
		try {
			String querie = "select id from rates where id_server = ?";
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
		}
		return res;
	}

	/**
	 * Spaces in the newest local date_edit become %20 so the value fits in the URL query, for
	 * example a space between the date and time parts. When the table is empty, max yields NULL
	 * and coalesce supplies a fixed default date instead. On a query error the result stays an
	 * empty string, so last_edit is sent empty.
	 */
	private String lastEditDate() {
		String date = "";
		Cursor cur = null;
		try {
			String querie = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "rates";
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
		}

		return date;
	}

	private void saveRate(String data, String rost, String ves, String head, String body, String del, String dateEdit, String idChild, String idServer) {
		// idChild is null or empty when the server child id has no local match, and such rows are
		// dropped without saving.
		if (AppHelper.firstNonNull(idChild, "").equals(""))
			return;

		// A SQLiteException is logged here and never reaches syncRates, so one failing row does
		// not stop the transaction from committing.
		try {
			ContentValues values = new ContentValues();
			values.put("data", data);
			values.put("rost", rost);
			values.put("ves", ves);
			values.put("head", head);
			values.put("body", body);
			values.put("del", del);
			values.put("date_edit", dateEdit);
			values.put("id_children", idChild);
			values.put("id_server", idServer);

			// Upsert keyed by id_server: an existing row gets all nine columns overwritten,
			// otherwise a new row is added.
			if (rateExists(idServer)) {
				String where = "id_server=?";
				db.update("rates", values, where, new String[] { idServer });
				Log.d(logTag, "update rates id_server=" + idServer  + " and id_children=" + idChild);
			}
			else {
				db.insert("rates", null, values);
				Log.d(logTag, "insert rates id_server=" + idServer);
			}
			values.clear();
		} catch (SQLiteException se) {
			Log.e(RatesDownload.class.getSimpleName(), "Could not create or Open the database");
		}
	}

	public void syncRates(Context context) {
		helper = new BabyDatabase(context);
		helper.open();
		db = helper.db;

		// lastEditDate reads through db, so it can only run after helper.open has been called and
		// db assigned.
		String urlParameters = "account=" + AppHelper.getAccount(context) + "&code=" + AppHelper.getAndroidId(context) + "&last_edit=" + lastEditDate();

		db.beginTransaction();
		try {
			String url = AppHelper.getApiUrl(context) + "get_rates.php?" + urlParameters;
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppHelper.shortTimeout);
			connection.setReadTimeout(10000);
			// setDoOutput(true) makes the connection send a POST, and since the writer is only
			// flushed the body is empty and every parameter travels in the query string.
			connection.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder sb = new StringBuilder();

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
					// The server child id is mapped to the local child id before saving, and an
					// unmatched id makes saveRate skip the row.
					String idChild = helper.getChildIdByServerId(obj.getString("id_children"));

					saveRate(
							obj.getString("data"), obj.getString("rost"), obj.getString("ves"), obj.getString("head"), obj.getString("body"), obj.getString("del"),
							obj.getString("date_edit"), idChild, obj.getString("id")
					);
				}
			}
			// Reached only when download, parsing and every getString succeed; otherwise
			// endTransaction rolls back all rows saved in this run.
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
