/*
 * Posts one chat message with its topic and parent ids to reg_message.php and turns the server's
 * reply into a status broadcast. The constructor captures the message fields, and send does all
 * the work on the calling thread, blocking on the network.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

/**
 * Sends one new chat message. The outcome is reported only through "ru.aldevo.chat" broadcasts, and
 * nothing is stored locally.
 */
public class NewChatMessageSender {
    /**
     * Set once in the constructor and never changed by send, so one instance can be sent again
     * with the same values.
     */
    private String message;
    private Integer topicId;
    private String parentId;

    public NewChatMessageSender(String message, Integer topicId, String parentId) {
        this.message = message;
        this.topicId = topicId;
        this.parentId = parentId;
    }

    public void send(Context context) {
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        // Only the message text is URL-encoded. A null topicId or parentId is concatenated as the
        // text null, and the later replace turns any remaining spaces into %20.
        params += "&message=" +  AppHelper.urlEncode(message);
        params += "&id_topic=" +  topicId;
        params += "&id_parent=" +  parentId;
        params = params.replace(" ", "%20");

        try {
            URL url = new URL(AppHelper.getApiUrl(context) + "reg_message.php?" + params);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Reads wait at most 10000 ms for the server, while connecting uses
            // AppHelper.longTimeout.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(AppHelper.longTimeout);
            // setDoOutput makes this a POST whose body stays empty; the data is in the URL.
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            writer.close();
            reader.close();
            String result = sb.toString();

            // An empty reply, or any success value other than "true", is reported as an error.
            String status = "send_message_error";
            if (!result.equals("")) {
                JSONObject itemJson = new JSONObject(result);

                // getString throws if success is missing, and the catch then reports the same
                // error status.
                String success = itemJson.getString("success");
                if (success.equals("true")) {
                    status = "send_message";
                }
            }
            Intent responseIntent = new Intent("ru.aldevo.chat");
            responseIntent.putExtra("status", status);
            context.sendBroadcast(responseIntent);
        } catch (Exception e) {
            Intent responseIntent = new Intent("ru.aldevo.chat");
            responseIntent.putExtra("status", "send_message_error");
            context.sendBroadcast(responseIntent);
            e.printStackTrace();
        }
    }
}
