/*
 * Sends a request to the server to place a topic under a new parent, on a background thread. The
 * constructor captures the parent and topic ids, and moveTopic builds a set_topic_move.php URL
 * from them and the account, then reads the JSON reply. moveTopic returns as soon as the thread
 * starts, so callers get no result, and failures are only printed.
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

public class TopicMoveRequest {
    private String parentId;
    private String topicId;

    public TopicMoveRequest(String idParent, String idTopic) {
        this.parentId = idParent;
        this.topicId = idTopic;
    }

    public void moveTopic(final Context context) {
        // Network I/O cannot run on Android's main thread, so the request runs on a new thread
        // each call; two calls can therefore finish in any order.
        Thread rdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String urlParameters = "account=" + AppHelper.getAccount(context)
                        + "&id_parent=" + parentId
                        + "&id=" + topicId;

                try {
                    String url = AppHelper.getApiUrl(context) + "set_topic_move.php?" + urlParameters;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(AppHelper.shortTimeout);
                    // setDoOutput(true) makes this a POST with an empty body, since the writer is
                    // only flushed.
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
                    // An empty reply is skipped; a reply that is not a JSON object or lacks
                    // success throws and lands in the catch below.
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
