/*
 * Uploads children that have no edit date yet to the server and writes the server's reply back
 * onto each local row. sync stores the context, getUnsyncedChildren reads every row where
 * date_edit is null, and registerChild sends each one in turn as an HTTPS request. A non-empty
 * reply is parsed as JSON and handed to updateChildServerData, which writes id_server and
 * date_edit. Once date_edit is set, the row no longer matches the query, so only rows whose upload
 * failed or got an empty reply are sent again on the next sync. All database and network work runs
 * on the calling thread.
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
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.ChildRecord;
import ru.aldevo.util.AppHelper;

public class ChildrenUpload {
	private Context context;

	/**
	 * Opens its own database connection and copies every column of each matching row into a
	 * ChildRecord. It closes the cursor, database and helper in finally. A query error is logged,
	 * and the method returns whatever rows were added before the error, possibly none.
	 */
	private ArrayList<ChildRecord> getUnsyncedChildren(){
		ArrayList<ChildRecord> result = new ArrayList<ChildRecord>();
		
		BabyDatabase helper=new BabyDatabase(context);
		helper.open();
		SQLiteDatabase db = helper.db;
		
		String qwery = "select * from " + "children"+" "
				+"where date_edit is null";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(qwery, null);
			if (cursor != null && cursor.moveToFirst()) {
				do{
					ChildRecord ps = new ChildRecord();
					
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
					int sex = cursor.getInt(cursor.getColumnIndex("sex"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					String dateEdit = cursor.getString(cursor.getColumnIndex("date_edit"));
					int idServer = cursor.getInt(cursor.getColumnIndex("id_server"));
					int isMain = cursor.getInt(cursor.getColumnIndex("is_main"));
					int del = cursor.getInt(cursor.getColumnIndex("del"));
					
					ps.setId(id);
					ps.setName(name);
					ps.setBirthday(birthday);
					ps.setSex(sex);
					
					ps.setPhoto(photo);
					ps.setDateEdit(dateEdit);

					ps.setIdServer(idServer);
					ps.setIsMain(isMain);
					ps.setDel(del);					
					
					result.add(ps);
				}while(cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(this.getClass().getSimpleName(), "Could not execute the query");
		} finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			
			db.close();
			helper.close();
		}
		return result;		
	}

	/**
	 * Updates the local row whose id equals the id echoed back by the server; an id matching no
	 * row changes nothing. Each call opens and closes its own connection.
	 */
	private void updateChildServerData(String id, String idServer, String dateEdit) {
		ContentValues cv = new ContentValues();
		BabyDatabase helper=new BabyDatabase(context);
		helper.open();
		SQLiteDatabase db = helper.db;
		
		try{
			cv.put("id_server", idServer);
			cv.put("date_edit", dateEdit);
			db.update("children", cv, "id=?", new String[] { id });
			cv.clear();			
		}catch (SQLiteException e) {
			Log.e(this.getClass().getSimpleName(), "Could not create or Open the database");
		}finally{
			db.close();
			helper.close();
		}

	}
	
	private void registerChild(ChildRecord ps){

		// Only the name is URL-encoded here. The replace below turns any space left in the other
		// values, for instance in the birthday, into %20.
		String fieldLine="account=" + AppHelper.getAccount(context);
		fieldLine+="&code=" + AppHelper.getAndroidId(context);
		fieldLine+="&id=" + ps.getId();
		fieldLine+="&name=" + AppHelper.urlEncode(ps.getName());
		fieldLine+="&birthday=" +ps.getBirthday();
		fieldLine+="&sex=" +ps.getSex();
		fieldLine+="&del=" +ps.getDel();
		fieldLine+="&id_server=" +ps.getIdServer();
		fieldLine=fieldLine.replace(" ", "%20");
		
		String responseServer = "";
		
		try {

			
			String uri = AppHelper.getApiUrl(context)+"reg_baby.php?" + fieldLine;

			URL url = new URL(uri);
			
			HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
			httpCon.setConnectTimeout(AppHelper.shortTimeout); // set the time milisecond
			//output connection true 
			httpCon.setDoOutput(true); 
			// Calling getOutputStream with doOutput set makes the connection send a POST with an
			// empty body, so every parameter travels in the query string.
			OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream()); 
			out.flush(); 
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
			    sb.append(line);
			    System.out.println( line );
			}
			out.close();reader.close();
			
			responseServer= sb.toString();
			
			String id = "";
			String id_server = "";
			String date_edit = "";
			
			// The reply must be a JSON object with id, id_server and date_edit. A missing key
			// throws and, like any network error, is printed and swallowed, so the child stays
			// unsynced and is retried next time.
			if(!responseServer.equals("")){
				JSONObject jsonData = new JSONObject(responseServer);
				id = jsonData.getString("id");
				id_server = jsonData.getString("id_server");
				date_edit = jsonData.getString("date_edit");
				updateChildServerData(id, id_server, date_edit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * context must be set before the helpers run, because each of them reads it. Children are sent
	 * one at a time in the order the query returned them.
	 */
	public void sync(Context cntx){
		context = cntx;
		ArrayList<ChildRecord> list = getUnsyncedChildren();
		for(int childIdx=0; childIdx<list.size(); childIdx++){
			registerChild(list.get(childIdx));
		}
	}
	
}
