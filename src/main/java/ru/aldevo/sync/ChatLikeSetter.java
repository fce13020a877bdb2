/*
 * Sends a chat's like flag to the server without blocking the caller. setChatLike turns the flag
 * into "1" or "0" and starts a thread that puts the account, chat id and flag into the query
 * string of set_chat_like.php. The thread then reads the whole reply. Any failure is only printed,
 * and the caller gets no result and no signal when the request ends.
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

public class ChatLikeSetter {
	private String chatId;
	private Boolean like;

	public ChatLikeSetter(String chatId, Boolean like) {
		this.chatId = chatId;
		this.like = like;
	}
	
	public void setChatLike(final Context context){
		// A null like flag throws NullPointerException here, on the caller's thread, before any
		// thread starts.
		final String isChecked = this.like ? "1" : "0";
		
		Thread chatLikeThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String account = AppHelper.getAccount(context);
				String param = "account=" + account + "&id_chat=" + chatId + "&is_checked=" + isChecked;
				try {
					String url = AppHelper.getApiUrl(context) + "set_chat_like.php?" + param;
					HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(AppHelper.shortTimeout);
					// With output enabled, opening the output stream sends a POST with an empty
					// body, so the parameters travel only in the URL.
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
						new JSONObject(response).getString("success").equals("true");
					}
				} 
				catch (Exception e) { 
					e.printStackTrace();
				}
			}
		});
		
		chatLikeThread.start();
	}
}
