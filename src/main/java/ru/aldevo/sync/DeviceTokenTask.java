/*
 * Registers the device's push token with the server in the background, then starts the main sync
 * when the task was started from MainActivity. doInBackground performs the request through
 * registerDevice, and onPostExecute runs the follow-up on the UI thread.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import ru.aldevo.MainActivity;
import ru.aldevo.util.AppHelper;

public class DeviceTokenTask extends AsyncTask<Void, Void, String>{
	private Context context;
	private String token;
	
	public DeviceTokenTask(Context context, String token) {
		this.context = context;
		this.token = token;
	}

	/**
	 * Sends the account, pay variant, device id and the unencoded token as query parameters.
	 * Returns the response text, or "" after any error.
	 */
	private String registerDevice(){
		String result = "";
		try {

			String url = AppHelper.getApiUrl(context) + "reg_device.php?" + "account=" + AppHelper.getAccount(context) 
					+ "&version_bl=2.12.0"
					+"&version=" + AppHelper.getPayVariant()
					+"&code=" + AppHelper.getAndroidId(context)
					+ "&token=" + token;
			URL uri = new URL(url);
			
			HttpsURLConnection httpCon = (HttpsURLConnection) uri.openConnection();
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
			
			result= sb.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	@Override
	protected String doInBackground(Void... params) {
		
		return registerDevice();
	}

	@Override
	protected void onPostExecute(String result) {


		// The result is not inspected, so the main sync starts whether registration worked or not.
		// The check compares simple class names, so a subclass of MainActivity does not match.
		if(context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
			((MainActivity)context).startMainSync();
		}

		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();


	}
	
}
