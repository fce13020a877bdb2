/*
 * Reports to the server that a user has viewed a chat within a topic. The call is fire-and-forget
 * on a background thread: the reply is read and parsed, but no outcome reaches the caller, and
 * errors are only printed.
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

public class ChatViewUpdater {

    private int userId;
    private int topicId;
    private int chatId;

    public ChatViewUpdater(int userId, int topicId, int chatId) {
        this.userId = userId;
        this.topicId = topicId;
        this.chatId = chatId;
    }

    /**
     * Returns immediately; every call spawns a new thread. The context is used inside the thread
     * to build the URL.
     */
    public void sendViewUpdate(final Context context) {
        new Thread(new Runnable() {

            public void run() {
                String urlParams;
                String result = "";

                // The three ids are appended as decimal integers; the account is appended
                // unencoded.
                urlParams = "account=" + AppHelper.getAccount(context) +
                        "&id_user=" + userId +
                        "&id_topic=" + topicId +
                        "&id_chat=" + chatId;

                try {
                    String addr = AppHelper.getServerUrl(context) + "set_id_chat_view.php?" + urlParams;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(addr).openConnection();
                    connection.setConnectTimeout(AppHelper.connectTimeout);
                    // Setting doOutput makes the connection issue a POST with an empty body, while
                    // the ids stay in the query string.
                    connection.setDoOutput(true);

                    OutputStreamWriter wr =
                            new OutputStreamWriter(connection.getOutputStream());
                    wr.flush();

                    // Reading the reply is what actually sends the request; an HTTP error status
                    // throws here.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        System.out.println(line);
                    }
                    wr.close();
                    in.close();
                    result = sb.toString();

                    if (!result.equals("")) {
                        // Invalid JSON or a missing "success" key throws and is handled like a
                        // network error.
                        JSONObject jsonObj = new JSONObject(result);
                        String success = jsonObj.getString("success");

                        if (success.equals("true")) {

                        }

                    }

                } catch (Exception ex) {
                    // Every failure is swallowed after printing, so a lost view update is never
                    // retried.
                    ex.printStackTrace();
                }
            }
        }).start();

    }

}
