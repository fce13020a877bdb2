/*
 * Pulls the account's events from the server into the local events table. sync asks get_events.php
 * for events edited after the newest local date_edit. It maps each event's server child id to the
 * local child id and upserts the event by its server id. All writes happen in one transaction, so
 * a failure midway leaves none of the batch stored. Events are matched to rows already in the
 * children table.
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

public class EventsDownload {
	private BabyDatabase helper;
	private SQLiteDatabase database;
	private String tag = "GetEvents";

	public EventsDownload() { }
	
	/**
	 * The server id is bound as a parameter rather than joined into the SQL.
	 */
	private Boolean hasEventWithServerId(String idServer){
		Boolean result = false;
		Cursor c = null;
		try {
			String query = "select id from events where id_server = ?";
			c = database.rawQuery(query, new String[]{idServer});
			if (c != null && c.moveToFirst()){
				result = c.moveToFirst();
			}
		}
		catch (SQLiteException e){
			Log.e(this.getClass().getSimpleName(), "Could not create or Open the database");
		}
		finally{
			if (c != null && !c.isClosed()){
				c.close();
			}
		}
  	
		return result;
	}
	
	private String getLastEditDate(){ //возвращает последнюю дату редактирования события(используется для  синхронизации с сервером, чтобы получить только добавленные\отредактированные события)
		String lastEdit = "";
		Cursor c = null;
		try {
			// An empty table falls back to 2016-01-01, and spaces become %20 so the date can go
			// straight into the URL.
			String query = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "events";
			c = database.rawQuery(query, null);
			if (c != null && c.moveToFirst()){
				lastEdit = c.getString(c.getColumnIndex("date_edit"));
			}
		}
		catch (SQLiteException e){
			Log.e(this.getClass().getSimpleName(), "Could not open query");
		}
		finally{
			if (c != null && ! c.isClosed()){
				c.close();
			}
		}
			
		return lastEdit;
	}

	private void saveEvent(String date, String action, String description, int del, int isChecked, String dateEdit, int idGroup, int idTemplate, String idChildren, String idServer){

		// A null or empty local child id means the child is not stored locally, so the event is
		// dropped rather than saved without a child.
		idChildren = AppHelper.firstNonNull(idChildren, "");

		if(idChildren.equals("")) return;

		try{
			ContentValues cv = new ContentValues();
			cv.put("date", date);
			cv.put("action", action);
			cv.put("description", description);
			cv.put("del", del);
			cv.put("is_checked", isChecked);
			cv.put("date_edit", dateEdit);
			cv.put("id_group", idGroup);
			cv.put("id_children", idChildren);
			cv.put("id_template", idTemplate);
			cv.put("id_server", idServer);

			// An existing event with the same server id is overwritten, including its del and
			// is_checked flags.
			if(hasEventWithServerId(idServer)){
				database.update("events", cv, "id_server=?", new String[]{idServer});
				Log.d(tag, "update events id_server=" + idServer + " and id_children=" + idChildren);
			}
			else{
				database.insert("events", null, cv);
				Log.d(tag, "insert events id_server=" + idServer);
			}
			cv.clear();
		}
		catch(SQLiteException e){
			Log.e(EventsDownload.class.getSimpleName(), "Could not create or Open the database");
		}
	}
	
	private String getChildIdByServerId(String serverId){ //возвращает id ребенка в локальной базе по id ребенка на сервере
		String result = "";
		Cursor c = null;
		try {
			String query = "select id from children where id_server=?";
			c = database.rawQuery(query, new String[]{serverId});
			if (c != null && c.moveToFirst()){
				// Returns "" when no local child has this server id, which makes saveEvent skip
				// the event.
				result = c.getString(c.getColumnIndex("id"));
			}
		}
		catch (SQLiteException e){
			Log.e(this.getClass().getSimpleName(), "Could not open query");
		}
		finally{
			if (c != null && ! c.isClosed()){
				c.close();
			}
		}
			
		return result;
	}
	
	public void sync(Context context){
		helper = new BabyDatabase(context);
		helper.open();
		database = helper.db;
		
		String account = AppHelper.getAccount(context);
		String phone = AppHelper.getAndroidId(context);
		String lastEdit = getLastEditDate();	
		String param = "account=" + account + "&code=" + phone + "&last_edit=" + lastEdit;
		// Opened before the request, so every insert and update from this download commits
		// together or not at all.
		database.beginTransaction();
		try {
			String url = AppHelper.getApiUrl(context) + "get_events.php?" + param;
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppHelper.shortTimeout);
			// Unlike the connect timeout, reading the reply may take up to 10 seconds before it
			// throws and rolls the batch back.
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
	          
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream()); 	          
			writer.flush();	          
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line; 
			while((line = reader.readLine()) != null) {   
				builder.append(line);
				System.out.println(line);
			}   

			writer.close(); 
			reader.close(); 
			String response = builder.toString();

			if(!response.equals("")){
				JSONArray jArray = new JSONArray(response);
				for(int i = 0; i < jArray.length(); i++){
					JSONObject json_data = jArray.getJSONObject(i);
					
					// The reply holds the child's server id, but events store the local
					// children.id.
					String idChildren = getChildIdByServerId(json_data.getString("id_children"));

					saveEvent(
							json_data.getString("date"),
							json_data.getString("action"),
							json_data.getString("description"),
							json_data.getInt("del"),
							json_data.getInt("is_checked"),
							json_data.getString("date_edit"),
							json_data.getInt("id_group"),
							json_data.getInt("id_template"),
							idChildren,
							json_data.getString("id")
					);
				}
			}
			// Reached only if every row was parsed and saved, so the commit happens only after the
			// full batch.
			database.setTransactionSuccessful();
		}
		catch (Exception e) { 
			e.printStackTrace();
		} 
		finally{
			// Without the success mark set above, ending the transaction rolls back every write of
			// this sync.
			database.endTransaction();
		}
		// The transaction has ended by now on both paths, so the connection can be closed.
		database.close();
		helper.close();
	}
}
