/*
 * Sends the user's profile settings to the server on a background thread. The constructor stores
 * five values, and updateUserInfo builds a set_user_info.php query from them plus the account. It
 * posts the query from a new thread and reports nothing back to the caller.
 */
package ru.aldevo.sync;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

public class UserInfoUpdater {
	private String nick;
	private String birthday;
	private String locality;
	private String notifyOnlyMine;
	private String showChildrenNames;
	
	public UserInfoUpdater(String nick, String birthday, String locality,
			String notifyOnlyMine, String showChildrenNames) {
		super();
		this.nick = nick;
		this.birthday = birthday;
		this.locality = locality;
		this.notifyOnlyMine = notifyOnlyMine;
		this.showChildrenNames = showChildrenNames;
	}

	/**
	 * Returns at once, because the request runs on a newly started thread. context is final so the
	 * Runnable can use it.
	 */
	public void updateUserInfo(final Context context){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Nick and locality are URL-encoded, while birthday and the two flag strings are
				// appended as given.
				String fieldLine=
								"account=" + AppHelper.getAccount(context)
								+"&nick=" + AppHelper.urlEncode(nick)
								+"&birthday=" + birthday
								+"&is_only_my_notify=" + notifyOnlyMine
								+"&is_show_children_names=" + showChildrenNames
								+"&locality=" + AppHelper.urlEncode(locality);
				
				String responseServer = "";
				
				try {
					
					String uri = AppHelper.getApiUrl(context)+"set_user_info.php?" + fieldLine;

					URL url = new URL(uri);
					
					HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
					httpCon.setConnectTimeout(AppHelper.shortTimeout); // set the time milisecond
					//output connection true 
					httpCon.setDoOutput(true); 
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
					
					String result = "";
					
					// An empty reply leaves result as "". A reply without a success key throws
					// JSONException, which, like network errors, is only printed.
					if(!responseServer.equals("")){
						JSONObject jsonData = new JSONObject(responseServer);
						result = jsonData.getString("success");						
					}
					
					if (result.equals("true")) {
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}	
	
}
