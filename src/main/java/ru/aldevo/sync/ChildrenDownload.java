/*
 * Pulls the account's children from the server into the local children table. sync opens the
 * database and asks get_children.php only for rows edited after the newest local date_edit. It
 * upserts each returned row by its server id, then makes sure one active child carries the main
 * flag. The helpers share the database field, which sync sets, so they must only be called inside
 * sync.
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

public class ChildrenDownload {
	private BabyDatabase helper;
	/**
	 * Set by each sync call and closed at its end, so the private helpers work only while sync
	 * runs.
	 */
	private SQLiteDatabase database;
	private String tag = "GetChildren";
	
	public ChildrenDownload() { }

	/**
	 * True when at least one row has del=0, meaning at least one child is not deleted.
	 */
	private Boolean hasActiveChildren(){
		Boolean result = false;
		Cursor c = null;
		try {
			String query = "select id from " + "children" + " where del=0";
			c = database.rawQuery(query, null);
			if (c != null && c.moveToFirst()){
				result = c.moveToFirst();
			}
		}
		catch (SQLiteException e){
			Log.e(this.getClass().getSimpleName(), "Could not open the query");
		}
		finally{
			if (c != null && !c.isClosed()){
				c.close();
			}
		}
  	
		return result;
	}
	
	/**
	 * The id is an int, so putting it straight into the SQL cannot change the query's shape.
	 */
	private Boolean hasChildWithServerId(int idServer){
		Boolean result = false;
		Cursor c = null;
		try {
			String query = "select id from children where id_server = " + idServer;
			c = database.rawQuery(query, null);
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
	
	/**
	 * The server sends a missing value as the text "null". Name and birthday become "" and sex
	 * becomes "-1", so a server row of sex "null" is stored as -1. A row whose id_server already
	 * exists is updated in place, otherwise a new row is inserted.
	 */
	private void saveChild(String name, String birthDate, String sex, String photo, String dateEdit, int idServer, int del){
		ContentValues cv = new ContentValues();

		try{
			cv.put("name", name.equals("null") ? "" : name);
			cv.put("birthday", birthDate.equals("null") ? "" : birthDate);
			cv.put("sex", sex.equals("null") ? "-1" : sex);
			cv.put("photo",photo);
			cv.put("date_edit", dateEdit);
			cv.put("id_server", idServer);
			cv.put("del", del);
			// A child deleted on another device gives up the main flag, as a delete here does.
			if(del == 1) cv.put("is_main", 0);

			if(hasChildWithServerId(idServer)){
				database.update("children", cv, "id_server=" + idServer, null);
				Log.d(tag, "update rates id_server=" + idServer);
			}
			else{
				database.insert("children", null, cv);
				Log.d(tag, "insert rates id_server=" + idServer);
			}
			cv.clear();
		}

		catch(SQLiteException e){
			Log.e(ChildrenDownload.class.getSimpleName(), "Could not execute the query");
		}
	}
	
	/**
	 * True when any row, even a deleted one, has is_main=1.
	 */
	private Boolean hasMainChild(){
		Boolean result = false;
		Cursor c = null;
		try {
			String query = "select id from " + "children" + " where is_main=1";
			c = database.rawQuery(query, null);
			if (c != null && c.moveToFirst()){
				result = c.moveToFirst();
			}
		}
		catch (SQLiteException e){
			Log.e(this.getClass().getSimpleName(), "Could not create or open the database");
		}
		finally{
			if (c != null && ! c.isClosed()){
				c.close();
			}
		}
  	
		return result;
	}
	
	// the date comes back with spaces already encoded, ready for the request URL
	private String getLastEditDate(){
		// Returns "" if the query fails, so the request then carries an empty last_edit.
		String lastEdit = "";
		Cursor c = null;
		try {
			// An empty table falls back to 2016-01-01. A newest edit of "2017-03-05 10:00:00"
			// comes back as "2017-03-05%2010:00:00".
			String query = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "children";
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
	
	/**
	 * The main flag goes to the not-deleted child with the lowest local id; other rows keep their
	 * current flag.
	 */
	private void markFirstChildAsMain() { 
		ContentValues values = new ContentValues();
		try {	
			values.put("is_main", 1);
			database.update(
					"children", 
					values, 
					"id=(select id from " +  "children" + " where del = 0 order by id limit 1)", 
					null
			);
		}
	    catch (SQLiteException e){
			Log.e(ChildrenDownload.class.getSimpleName(), "Could not open query");
		}      
	}
	
	/**
	 * The network call runs on the calling thread, and Android refuses network access on the main
	 * thread, so this must be called from a background thread.
	 */
	public void sync(final Context context){
		helper = new BabyDatabase(context);
		helper.open();
		database = helper.db;

		String account = AppHelper.getAccount(context);
		String phone = AppHelper.getAndroidId(context);
		// Read before any row is saved, so the request covers only rows edited after the newest
		// local edit.
		String lastEdit = getLastEditDate();
		String param = "account=" + account + "&code=" + phone + "&last_edit=" + lastEdit;
		
		try {
			String url = AppHelper.getApiUrl(context) + "get_children.php?" + param;
			// A failure in connecting, reading or parsing jumps to the catch, which skips saving
			// the remaining rows and the main-flag check.
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppHelper.shortTimeout);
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

					// The photo is always saved as "", which replaces any stored photo when an
					// existing child is updated.
					saveChild(
							json_data.getString("name"),
							json_data.getString("birthday"),
							json_data.getString("sex"),
							"",
							json_data.getString("date_edit"),
							json_data.getInt("id"),
							json_data.getInt("del")
					);	
				}
			}
			
			// Runs after the whole batch, because a download can delete the main child or bring
			// the first children.
			if(hasActiveChildren() && !hasMainChild()) {
				markFirstChildAsMain();
			}			
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}         
		// Runs after a caught exception as well, since the catch only prints it.
		database.close();
		helper.close();
	}
}
