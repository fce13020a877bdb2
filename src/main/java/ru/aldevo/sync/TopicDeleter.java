/*
 * Tells the server, on a background thread, to set the delete flag of one topic. The constructor
 * stores the topic id and the flag. sendTopicDelete sends them with the account to
 * set_topic_del.php and parses the JSON reply. No result reaches the caller, and every exception
 * is only printed.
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

public class TopicDeleter {
    String topicId;
    Integer deleteFlag;

    /**
     * The arguments are concatenated into the query unchanged, so a null flag is sent as
     * "is_del=null".
     */
    public TopicDeleter(String topicId, Integer deleteFlag) {
        this.topicId = topicId;
        this.deleteFlag = deleteFlag;
    }

    /**
     * Returns at once; the request runs on a new thread, which is why context must be final for
     * the anonymous Runnable.
     */
    public void sendTopicDelete(final Context context){
        new Thread(new Runnable() {
            public void run() {
                String postParams =
                        "account=" + AppHelper.getAccount(context) +
                        "&id_topic=" + topicId +
                        "&is_del=" + deleteFlag;

                try {
                    String urlString =  AppHelper.getApiUrl(context) + "set_topic_del.php?" + postParams;
                    URL url = new URL(urlString);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setConnectTimeout(AppHelper.shortTimeout);
                    // Enabling output and opening the stream without writing sends an empty body;
                    // the parameters are only in the query string.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                        System.out.println(line);
                    }
                    wr.close();
                    rd.close();
                    String jsonString = sb.toString();
                    // An empty reply skips parsing; a reply that is not JSON or lacks "success"
                    // throws and ends in the catch below.
                    if(!jsonString.equals("")) {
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
