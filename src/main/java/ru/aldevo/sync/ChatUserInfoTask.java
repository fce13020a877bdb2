/*
 * Fetches one chat user's details from get_chat_user_info.php in an AsyncTask and returns the
 * parsed JSON. doInBackground builds the query from the account and the stored user id, sends a
 * POST with an empty body, and joins every reply line before parsing. The result is null when the
 * reply is empty or when any exception is thrown, so whoever receives it must handle null.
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

public class ChatUserInfoTask extends AsyncTask<Void, Integer, JSONObject> {

    private Context context = null;

    private String userId;

    public ChatUserInfoTask(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        String getParams;

        getParams =
                "account=" + AppHelper.getAccount(context)
                        + "&id_user=" + userId;

        HttpsURLConnection urlConnection;

        // Stays null unless a non-empty reply parses, which covers both the empty reply and every
        // caught exception.
        JSONObject result = null;

        try {
            String apiUrl = AppHelper.getApiUrl(context);
            URL url = new URL(apiUrl + "get_chat_user_info.php?" + getParams);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppHelper.shortTimeout);
            // doOutput plus getOutputStream makes this a POST, though the body is left empty.
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.flush();

            BufferedReader bReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer json = new StringBuffer();
            String tmp;
            while ((tmp = bReader.readLine()) != null) {
                json.append(tmp);
                System.out.println(tmp);
            }

            wr.close();
            bReader.close();

            String data = json.toString();

            if (!data.equals("")){
                result = new JSONObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adds nothing over the base class; the result reaches the UI thread unchanged.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }
}
