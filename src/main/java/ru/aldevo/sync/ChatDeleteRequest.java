/*
 * Sends a chat's deleted flag to the server on a new thread, so the caller never waits for the
 * network. send() gets the account and API base from AppHelper and puts the account, chat id and
 * flag into the query string of set_chat_del.php. It then reads the whole reply and parses it as
 * JSON when it is not empty. Any network or JSON failure is caught and printed, and nothing is
 * reported back to the caller.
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

public class ChatDeleteRequest {

    private String chatId;
    private Integer isDelete;

    public ChatDeleteRequest(String chatId, Integer isDelete) {
        this.chatId = chatId;
        this.isDelete = isDelete;
    }

    /**
     * Each call starts its own thread, so two calls run at the same time with no ordering between
     * them.
     */
    public void send(final Context context){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String getParams;

                getParams =
                    "account=" + AppHelper.getAccount(context)
                            + "&id_chat=" + chatId
                            + "&is_del=" + String.valueOf(isDelete);

                HttpsURLConnection urlConnection;

                try {
                    String apiUrl = AppHelper.getApiUrl(context);
                    URL url = new URL(apiUrl + "set_chat_del.php?" + getParams);
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(AppHelper.shortTimeout);
                    // With doOutput set, opening the output stream turns the request into a POST
                    // with an empty body, since nothing is written; all data travels in the query
                    // string.
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.flush();

                    BufferedReader bReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder json = new StringBuilder();
                    String tmp;
                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // into one string before parsing.
                    while ((tmp = bReader.readLine()) != null) {
                        json.append(tmp);
                        System.out.println(tmp);
                    }

                    wr.close();
                    bReader.close();

                    String data = json.toString();
                    // An empty reply skips parsing instead of failing in the JSONObject
                    // constructor.
                    if (!data.equals("")){
                        JSONObject result = new JSONObject(data);
                        boolean success = result.getString("success").equals("true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

}
