/*
 * Sends an edited chat message to the server on a background thread. The account, chat id and
 * message are passed as query parameters of a single HTTPS request. The JSON reply's "success"
 * field decides which status reaches listeners of the "ru.aldevo.chat" broadcast.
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
 * Sends an edited chat message on a background thread. The outcome is reported only by a
 * "ru.aldevo.chat" broadcast carrying a status extra.
 */
public class ChatMessageEditSender
{
    /**
     * Appended to the query as is; only the message text goes through AppHelper.encode.
     */
    String chatId;
    String message;

    public ChatMessageEditSender(String id, String message)
    {
        this.chatId = id;
        this.message = message;
    }

    /**
     * Returns at once; each call starts its own thread, so overlapping calls can broadcast in
     * either order. The context must stay usable until the thread finishes, because it is needed
     * to build the URL and to send the broadcast.
     */
    public void send(final Context context)
    {
        new Thread(new Runnable()
        {
            public void run() {
                String urlParams;
                String result = "";
                Intent intent;

                // Every value travels in the URL, not in the request body, so the encoded message
                // length counts toward the URL length.
                urlParams = "account="+ AppHelper.getAccount(context)+
                        "&id_chat="+ chatId+
                        "&message="+ AppHelper.encode(message);

                try {
                    String addr = AppHelper.getServerUrl(context)+"set_chat_message.php?"+urlParams;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(addr).openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(AppHelper.messageConnectTimeout);
                    // With doOutput set, HttpURLConnection sends the request as POST with an empty
                    // body, since nothing is written to the stream; the parameters still ride in
                    // the URL.
                    connection.setDoOutput(true);

                    OutputStreamWriter wr =
                            new OutputStreamWriter(connection.getOutputStream());
                    wr.flush();

                    // Opening the input stream is what performs the request and waits for the
                    // reply. An HTTP error status makes it throw, which lands in the catch block.
                    // Lines are joined with no separator and each is echoed to standard output.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        System.out.println(line);
                    }
                    wr.close();
                    in.close();
                    result = sb.toString();

                    // An empty reply, or a success value other than "true", is reported as an
                    // error.
                    String status = "send_message_error";
                    if (!result.equals(""))
                    {
                        // A reply that is not JSON, or lacks "success", throws here and ends in
                        // the error broadcast. For example, {"success":"true"} gives
                        // "send_message", and {"success":"false"} keeps "send_message_error".
                        JSONObject jsonObj = new JSONObject(result);
                        String success = jsonObj.getString("success");

                        if (success.equals("true")) {
                            status = "send_message";
                        }

                    }
                    // отправляем сообщение в активити
                    intent = new Intent("ru.aldevo.chat");
                    intent.putExtra("status", status);
                    context.sendBroadcast(intent);

                }
                catch (Exception ex) {
                    // отправляем сообщение об ошибке отправки в активити
                    intent = new Intent("ru.aldevo.chat");
                    // Network, timeout and JSON failures all produce the same status as a refused
                    // edit, so the receiver cannot tell them apart.
                    intent.putExtra("status", "send_message_error");
                    context.sendBroadcast(intent);
                    ex.printStackTrace();
                }
            }
        }).start();

    }
}
