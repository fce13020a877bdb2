/*
 * Fetches the current account's user info from get_user_info.php as an AsyncTask. doInBackground
 * makes the request off the main thread and returns the parsed JSON object or null. onPostExecute
 * receives that value on the main thread, but here it only calls the superclass.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

public class UserInfoTask extends AsyncTask<Void, Integer, JSONObject> {
    private Context context;

    public UserInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns null when the reply is empty or when anything throws, including connection, read and
     * JSON errors, so callers must handle null.
     */
    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject json = null;
        String urlParameters = "account=" + AppHelper.getAccount(context);

        try {
            String url = AppHelper.getApiUrl(context) + "get_user_info.php?" + urlParameters;
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AppHelper.shortTimeout);
            // setDoOutput(true) makes this a POST with an empty body; the account is passed in the
            // query string.
            connection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.flush();

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            wr.close();
            rd.close();

            String response = sb.toString();
            if (!response.equals("")) {
                json = new JSONObject(response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject res) {
        super.onPostExecute(res);
    }

}
