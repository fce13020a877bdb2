/*
 * Sends locally changed rate records to reg_rate.php and stores the server's reply in the rates
 * table. syncRates sets the context that every other method relies on, so it must be called first.
 * It then loads the rows whose date_edit is null and sends them one by one on the calling thread.
 * Each database step opens and closes its own BabyDatabase helper, so no connection is held
 * between calls.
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
import ru.aldevo.model.RateRecord;
import ru.aldevo.util.AppHelper;

public class RatesUpload {

	private Context context;
	
	/**
	 * The join to children supplies the child's server id, so rates whose child row is missing are
	 * skipped. On a query error the records read so far are returned.
	 */
	private ArrayList<RateRecord> loadRates() {
		ArrayList<RateRecord> rates = new ArrayList<RateRecord>();
		
		BabyDatabase dbHelper = new BabyDatabase(context);
        dbHelper.open();
        SQLiteDatabase database = dbHelper.db;
 
		Cursor cursor = null;
		
        try{
        	String command =
					"select r.*, c.id_server as id_children_server " +
					"from rates r " +
					"join children c on c.id=r.id_children " +
					"where r.date_edit is null";
        	
        	cursor = database.rawQuery(command,null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					rates.add(new RateRecord(cursor.getInt(cursor.getColumnIndex("id")),
											cursor.getString(cursor.getColumnIndex("data")),
											cursor.getFloat(cursor.getColumnIndex("rost")),
											cursor.getFloat(cursor.getColumnIndex("ves")),
											cursor.getFloat(cursor.getColumnIndex("head")),
											cursor.getFloat(cursor.getColumnIndex("body")),
											cursor.getInt(cursor.getColumnIndex("del")),
											cursor.getString(cursor.getColumnIndex("date_edit")),
											cursor.getInt(cursor.getColumnIndex("id_children_server")),
											cursor.getInt(cursor.getColumnIndex("id_server")),
											""
												));
				}while(cursor.moveToNext());
			}
        }
		catch(SQLiteException e){
			Log.e(getClass().getSimpleName(),"Could not execute the query");
		}
		finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// The database is closed even when the query fails, because every call opens a fresh
			// helper.
			database.close();
			dbHelper.close();
		}
		return rates;
	}
	
	/**
	 * Writing a non-null date_edit removes the row from the next loadRates result; a failed update
	 * leaves it to be sent again.
	 */
	private void markRateSynced(String id, String id_server, String date_edit){
    	ContentValues cv = new ContentValues();
        BabyDatabase dbHelper = new BabyDatabase(context);
        dbHelper.open();
        SQLiteDatabase database = dbHelper.db;
        try{

           	cv.put("id_server", id_server);
           	cv.put("date_edit", date_edit);

           	database.update("rates", cv, "id=?", new String[]{id});
           	cv.clear();

		} catch(SQLiteException e){
			Log.e(getClass().getSimpleName(),"Could not create or Open the database");
		} finally {
			database.close();
			dbHelper.close();
		}
	}
	
	private void sendRate(RateRecord rate){
		String params = "account="+AppHelper.getAccount(context);
		params += "&code="+ AppHelper.getAndroidId(context);
		params += "&id="+ rate.id;
		params += "&data="+ rate.data;
		params += "&rost="+ rate.growth;
		params += "&ves="+ rate.weight;
		params += "&head="+ rate.head;
		params += "&body="+ rate.body;
		params += "&del="+ rate.del;
		params += "&date_edit="+ rate.dateEdit;
		params += "&id_children="+ rate.idChildrenServer;
		params += "&id_server="+ rate.idServer;
    	
    	// Values other than the URL-encoded ones are appended raw; replacing spaces keeps values
    	// such as date strings valid in the URL.
    	params = params.replace(" ", "%20");
    	try {

    		String urlString = AppHelper.getApiUrl(context)+"reg_rate.php?"+params; 
    		URL serverUrl = new URL(urlString);
    	    HttpsURLConnection conn = (HttpsURLConnection) serverUrl.openConnection();
	    	conn.setConnectTimeout(AppHelper.shortTimeout);
    	    // Opening the output stream turns this into a POST with an empty body; all fields are
    	    // in the query string.
    	    conn.setDoOutput(true);
    	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
    	    wr.flush();

    	    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    	    StringBuffer sb = new StringBuffer();
    	    String line = "";
    	    while ((line = reader.readLine()) != null) {
    	        sb.append(line);
    	        System.out.println(line);
    	    }
    	    wr.close();
    	    reader.close();

    	    String result = sb.toString();
    	    // An empty reply leaves the row unsynced; any exception, including bad JSON, is
    	    // printed and the next rate is sent.
    	    if(!result.equals("")){
           		JSONObject json = new JSONObject(result);
           		markRateSynced(json.getString("id"), json.getString("id_server"), json.getString("date_edit"));
    	    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ctx must be set before loadRates, which uses the context field to open the database.
	 */
	public void syncRates(Context ctx){
		
		context = ctx;
		ArrayList<RateRecord> rates = loadRates();
		for(int i=0;i<rates.size();i++){
			sendRate(rates.get(i));
		}
		
	}
	
}
