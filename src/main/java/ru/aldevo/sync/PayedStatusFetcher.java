/*
 * Fetches the account's paid and role flags from the server and stores them in the default shared
 * preferences. fetchPayedStatus performs the request synchronously on the calling thread, and
 * Android rejects network access on the main thread. The response is read fully and parsed as
 * JSON, and the five flags are written before AppHelper.loadUserFlags is called. Failures are
 * printed and leave the stored flags untouched.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

public class PayedStatusFetcher {

    public PayedStatusFetcher() {
    }

    public void fetchPayedStatus(Context context) {
        String args = "account=" + AppHelper.getAccount(context) + "&version=" + AppHelper.getPayVariant();

        try {
            String apiUrl = AppHelper.getApiUrl(context);
            String url = apiUrl + "get_payed.php?" + args;
            URL getURL = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) getURL.openConnection();
            con.setConnectTimeout(AppHelper.shortTimeout);
            // Enabling output and opening the output stream turns the request into a POST with an
            // empty body. The arguments ride in the query string.
            con.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

            out.flush();

            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            out.close();
            rd.close();

            String response = sb.toString();
            if (!response.equals("")) {
                JSONObject jsObj = new JSONObject(response);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                // A response missing any of the five fields throws JSONException before apply is
                // reached, so none of them is saved.
                editor.putString("is_payed", jsObj.getString("is_payed"));
                editor.putString("is_payed2", jsObj.getString("is_payed2"));
                editor.putString("is_admin", jsObj.getString("is_admin"));
                editor.putString("is_moderator", jsObj.getString("is_moderator"));
                editor.putString("is_banned", jsObj.getString("is_banned"));
                editor.apply();

                AppHelper.loadUserFlags(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
