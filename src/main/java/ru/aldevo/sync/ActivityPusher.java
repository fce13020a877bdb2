/*
 * Reports one activity event to the server on a background thread. The constructor stores the
 * activity type and breast side. sendPushActivity adds the account identifiers to them, requests
 * push_activity.php and parses the reply as JSON. Nothing is returned to the caller, and every
 * exception is only printed.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

public class ActivityPusher {
    private String type;
    private String breastSide;

    /**
     * Values are stored as given and concatenated into the query unchanged, so a null argument is
     * sent as the text "null".
     */
    public ActivityPusher(String type, String breastSide) {
        this.type = type;
        this.breastSide = breastSide;
    }

    /**
     * Returns at once while the request runs on a new thread, so the caller never learns the
     * outcome; context is final because the anonymous Runnable captures it.
     */
    public void sendPushActivity(final Context context){
        new Thread(new Runnable() {
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // With no stored additional account the parameter is sent empty, e.g.
                // "&add_account=&code=...".
                String additionalAccount = preferences.getString("additional_account", "");
                String postParams =
                        "account=" + AppHelper.getAccount(context) +
                                "&add_account=" + additionalAccount +
                                "&code=" + AppHelper.getAndroidId(context) +
                                "&breast_side=" + breastSide+
                                "&type=" + type;

                try {
                    String baseUrl = AppHelper.getApiUrl(context) + "push_activity.php";
                    String urlString = baseUrl + "?" + postParams;
                    Log.d("SetStopwatchPush",baseUrl);
                    URL url = new URL(urlString);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setConnectTimeout(AppHelper.shortTimeout);
                    // Enabling output and opening the output stream without writing sends an empty
                    // request body; all data travels in the query string built above.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators, so a multi-line JSON reply becomes one
                    // string before parsing.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                        System.out.println(line);
                    }
                    wr.close();
                    rd.close();
                    String jsonString = sb.toString();
                    // An empty reply skips parsing; a reply that is not JSON or lacks "success"
                    // throws and ends in the catch below.
                    if(!jsonString.equals("")){
                        JSONObject obj = new JSONObject(jsonString);
                        // the result of the check is not used
                        obj.getString("success").equals("true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
