/*
 * Tells the server, on a background thread, whether the account wants notifications for a topic.
 * The constructor stores the topic id and flag, and sendNotify builds a set_topic_notify.php URL
 * with the account, topic, notify flag and the value from AppHelper.getPayVariant(). The JSON
 * reply is read and checked for success inside the thread. sendNotify returns immediately and
 * passes nothing back to the caller.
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

public class TopicNotifyRequest {
    private int topicId;
    private int notify;

    /**
     * topicId is sent as id_topic. subscribe is sent unchanged as
     * is_notify.
     */
    public TopicNotifyRequest(int topicId, int subscribe) {
        this.topicId = topicId;
        this.notify = subscribe;
    }

    public void sendNotify(final Context context) {
        // Network calls are not allowed on Android's main thread, so each sendNotify starts its
        // own thread and returns without waiting.
        Thread rdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String urlParameters = "account=" + AppHelper.getAccount(context)
                        + "&id_topic=" + topicId
                        + "&version=" + AppHelper.getPayVariant()
                        + "&is_notify=" + notify;

                try {
                    String url = AppHelper.getApiUrl(context) + "set_topic_notify.php?" + urlParameters;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(AppHelper.shortTimeout);
                    // setDoOutput(true) switches the connection to POST, and with only a flush the
                    // body stays empty, leaving all parameters in the query string.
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
                    // Empty replies are ignored; malformed JSON or a missing success key throws
                    // and is printed by the catch, never reported to the caller.
                    if (!response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        Boolean res = json.getString("success").equals("true");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        rdThread.start();
    }
}
