/*
 * Downloads a JSON object from a given URL in the background and passes it as text to whichever
 * chat screen started the task. doInBackground calls fetchJson, which uses a fresh JsonFetcher for
 * each call. onPostExecute then picks the callback by comparing the activity's simple class name
 * with the four chat activities. A failed download or an unparsable reply reaches the callback as
 * an empty string.
 */
package ru.aldevo.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.chat.ChatActivity;
import ru.aldevo.chat.ChatSubTopicsActivity;
import ru.aldevo.chat.ChatTopicsActivity;
import ru.aldevo.chat.ChatUserActivity;
import ru.aldevo.util.AppHelper;

public class JsonLoadTask extends AsyncTask<Void, Void, String>{
	private Activity activity;
	private String url;
	
	
	public JsonLoadTask(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		
		// The object is re-serialised with toString, so the text passed on may differ in layout or
		// key order from the raw reply.
		JSONObject result = fetchJson(url);
		if (result == null) {
			return "";
		} else {
			return result.toString();
		}
		
		
	}

	public JSONObject fetchJson(String url) {
		return new JsonFetcher().fetch(url);
	}	

	@Override
	protected void onPostExecute(String result) {
		
		// Runs on the UI thread. At most one branch matches, and an activity of any other class
		// gets no callback at all.
		if(activity.getClass().getSimpleName().equals(ChatActivity.class.getSimpleName())){
			((ChatActivity)activity).onChatLoaded(result);
		}
		
		if(activity.getClass().getSimpleName().equals(ChatTopicsActivity.class.getSimpleName())){
			((ChatTopicsActivity)activity).showTopics(result);
		}
		
		if(activity.getClass().getSimpleName().equals(ChatSubTopicsActivity.class.getSimpleName())){
			((ChatSubTopicsActivity)activity).handleTopicsResponse(result);
		}

		if(activity.getClass().getSimpleName().equals(ChatUserActivity.class.getSimpleName())){
			((ChatUserActivity)activity).showPhotos(result);
		}
		
	}


	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();


	}
	
	/** Вложенный класс, который обращается к нашему сервису */
	private class JsonFetcher {
		/**
		 * Both fields start empty in the constructor and are filled by a single fetch. Because
		 * fetchJson builds a new instance per call, no state carries over between requests.
		 */
		private JSONObject result;
		private String responseServer;
		
		//конструктор по умолчанию
		public JsonFetcher(){
			this.result=null;
			this.responseServer="";			
		}

		public JSONObject fetch(String url) {
			
			try {

				URL uri = new URL(url);
				
				HttpsURLConnection httpCon = (HttpsURLConnection) uri.openConnection();
				// The connect timeout uses AppHelper.longTimeout rather than shortTimeout.
				httpCon.setConnectTimeout(AppHelper.longTimeout);
				//output connection true 
				httpCon.setDoOutput(true); 
				OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream()); 
				out.flush(); 

				BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				    sb.append(line);
				}
				out.close();reader.close();
				
				
				// If the request throws, responseServer stays "". new JSONObject("") then raises
				// JSONException, result stays null, and doInBackground turns that into "".
				this.responseServer= sb.toString();

			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			// try parse the string to a JSON object
			try {
				result = new JSONObject(this.responseServer);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

			return result;
		}
	}
}
