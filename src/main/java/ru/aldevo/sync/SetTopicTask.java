/*
 * Creates or updates a topic on the server through set_topic.php in an AsyncTask and returns the
 * parsed JSON reply. The constructor stores every field. doInBackground turns them, with the
 * account and AppHelper's pay variant, into a query string, sends a POST with an empty body and
 * joins the reply lines. The result is null for an empty reply or for any exception, since the
 * catch takes everything.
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

public class SetTopicTask extends AsyncTask<Void, Integer, JSONObject> {

    private Context context = null;

    private String id, parentId, name, description;
    /**
     * Sent as decimal text, so a value of 1 becomes is_pro=1.
     */
    private int isPro, isV1, isV2;

    public SetTopicTask(Context context,
                       String id,
                       String parentId,
                       String name,
                       String description,
                       int isPro,
                       int isV1,
                       int isV2) {
        this.context = context;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.description = description;
        this.isPro = isPro;
        this.isV1 = isV1;
        this.isV2 = isV2;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        String getParams;

        // Only name and description pass through urlEncode, so free text containing & or spaces
        // stays inside its own parameter; ids and flags are inserted as given.
        getParams =
                "account=" + AppHelper.getAccount(context)
                        + "&id=" + id
                        + "&id_parent=" + parentId
                        + "&name=" + AppHelper.urlEncode(name)
                        + "&description=" + AppHelper.urlEncode(description)
                        + "&version=" + AppHelper.getPayVariant()
                        + "&is_pro=" + String.valueOf(isPro)
                        + "&is_v1=" + String.valueOf(isV1)
                        + "&is_v2=" + String.valueOf(isV2);

        HttpsURLConnection urlConnection;

        JSONObject result = null;

        try {
            String apiUrl = AppHelper.getApiUrl(context);
            URL url = new URL(apiUrl + "set_topic.php?" + getParams);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppHelper.shortTimeout);
            // doOutput plus getOutputStream makes this a POST whose body is left empty.
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.flush();

            // Unlike the chat tasks, reply lines are not echoed to standard output here.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer json = new StringBuffer();
            String tmp;
            while ((tmp = bReader.readLine()) != null) {
                json.append(tmp);
            }

            wr.close();
            bReader.close();

            String data = json.toString();

            // An empty reply leaves result null instead of failing in the JSONObject constructor.
            if (!data.equals("")){
                result = new JSONObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }

}
