/*
 * Pulls photo records changed on the server since the newest local edit and writes them into the
 * local photos table. sync opens the database and reads the latest local date_edit, then requests
 * get_photos.php. For each returned object it maps the server child id to a local child id and
 * inserts or updates by id_server, all in one transaction. The db field is set only in sync and is
 * used by every private helper, so the helpers depend on a sync call being in progress.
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

public class PhotosDownload{
	
	private String logTag = "GetPhotos";
	
    private SQLiteDatabase db;
    private BabyDatabase dbHelper;
    
    /**
     * Tells whether a local photo row carries this server id; a query failure is logged and counts
     * as absent, which makes savePhoto insert.
     */
    private Boolean hasPhoto(String id){
    	Boolean ret = false;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select id from photos where id_server = ?", new String[]{id});
            if(cursor!=null && cursor.moveToFirst()){
            	ret = cursor.moveToFirst();
            }
	    }catch(SQLiteException e){
	        Log.e(getClass().getSimpleName(), "Could not create or Open the database");
	    }finally{
	        if(cursor!=null && !cursor.isClosed()){
	            cursor.close();
	        }
	    }
        return ret;
    }
    
    /**
     * Gives the newest local date_edit, or 2016-01-01 when the table is empty, because max over no
     * rows is null and coalesce replaces it. For example "2017-03-05 10:20:00" is returned as
     * "2017-03-05%2010:20:00". A query error yields "".
     */
    private String getLastDateEdit(){
        String ret = "";
        Cursor cursor = null;
        try{
            // spaces are escaped for use in the request URL
            cursor = db.rawQuery("select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "photos", null);
            if(cursor!=null && cursor.moveToFirst()){
                ret = cursor.getString(cursor.getColumnIndex("date_edit"));
            }
        }catch(SQLiteException e){
        	Log.e(getClass().getSimpleName(), "Could not open query");
        }finally{
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return ret;
    }
    
    private void savePhoto(String data, String description, String del, String date_edit, String id_children, String id_server, String is_main){
    	// A photo whose child has no local match is skipped, since getChildId returns "" in that
    	// case and nothing is written.
    	if(AppHelper.firstNonNull(id_children, "").equals("")) return;
        try{
            ContentValues cv = new ContentValues();
            cv.put("data", data);
            cv.put("description", description);
            cv.put("del", del);
            cv.put("date_edit", date_edit);
            cv.put("id_children", id_children);
            cv.put("id_server", id_server);
            cv.put("is_main", is_main);
            
            // Upsert keyed on id_server, so a record seen again in a later sync overwrites its
            // earlier row instead of adding a duplicate.
            if(hasPhoto(id_server)){
            	db.update("photos", cv, "id_server=?", new String[]{id_server});
            	Log.d(logTag, "update photos id_server="+id_server+" and id_children="+id_children);
            }else{
            	db.insert("photos", null, cv);
            	Log.d(logTag, "insert photos id_server="+id_server);
            }
            cv.clear();
        }catch(SQLiteException e){
            Log.e(PhotosDownload.class.getSimpleName(), "Could not create or Open the database");
        }
    }
    
    /**
     * Translates a server child id into the local children.id; "" when no row matches or the query
     * fails.
     */
    private String getChildId(String id_server){
    	String ret = "";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select id from children where id_server=?", new String[]{id_server});
            if(cursor!=null && cursor.moveToFirst()){
                ret = cursor.getString(cursor.getColumnIndex("id"));
            }
        }catch(SQLiteException e){
        	Log.e(getClass().getSimpleName(), "Could not open query");
        }finally{
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return ret;
    }
    
    public void sync(Context context){
        dbHelper = new BabyDatabase(context);
        dbHelper.open();
        db = dbHelper.db;
        // last_edit is computed before the transaction and the request, so only records newer than
        // the stored ones are asked for.
        String postParams = "account=" + AppHelper.getAccount(context) + "&code=" + AppHelper.getAndroidId(context) + "&last_edit=" + getLastDateEdit();
	    // All saves share one transaction: if the network call, the JSON parsing or a missing key
	    // throws, setTransactionSuccessful is skipped and endTransaction rolls back every insert
	    // and update of this run.
	    db.beginTransaction();
		try{
			String urlString = AppHelper.getApiUrl(context) + "get_photos.php?" + postParams;
		    URL url = new URL(urlString);
		    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		    conn.setConnectTimeout(AppHelper.shortTimeout);
		    conn.setReadTimeout(10000);
		    conn.setDoOutput(true);
		    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		    wr.flush();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = rd.readLine()) != null) {
		        sb.append(line);
		        System.out.println(line);
		    }
		    wr.close();
		    rd.close();
		    String jsonString = sb.toString();
		    
			if(!jsonString.equals("")){
				
			    JSONArray jArr = new JSONArray(jsonString);
			    
			    for(int i=0; i<jArr.length(); i++){
			    	JSONObject obj = jArr.getJSONObject(i);
			    	
			    	// The server's child id is replaced by the local id here, so photos reference
			    	// local children rows.
			    	String id_children = getChildId(obj.getString("id_children"));
			    	
			    	// The server's "date" field goes into the data column, and the server's "id"
			    	// becomes id_server, the key used by hasPhoto.
			    	savePhoto(obj.getString("date"), obj.getString("description"), obj.getString("del"), obj.getString("date_edit"), 
			    			id_children, obj.getString("id"), obj.getString("is_main"));
			    }
			}

		    db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    db.endTransaction();
		}
		// The database is closed once the transaction has ended; the db field still points at it
		// until the next sync reopens it.
		db.close();
		dbHelper.close();
    }
}
