/*
 * Sends a user's banned state to the server on a background thread. The constructor turns the
 * Boolean flag into 1 or 0, and sendBanned puts it with the account and user id into a
 * set_user_banned.php URL. The JSON reply's success field is read inside the thread, and errors
 * are only printed.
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

public class UserBanRequest {
    private String userId;
    private Integer banned;

    /**
     * ban must not be null: unboxing it in the conditional throws NullPointerException. true
     * becomes 1 and false becomes 0.
     */
    public UserBanRequest(String idUser, Boolean ban) {
        this.userId = idUser;
        this.banned = ban?1:0;
    }

    public void sendBanned(final Context context) {
        // Android forbids network access on the main thread, so the request runs on a fresh thread
        // and sendBanned returns at once.
        Thread rdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String urlParameters = "account=" + AppHelper.getAccount(context)
                        + "&id_user=" + userId
                        + "&is_banned=" + String.valueOf(banned);

                try {
                    String url = AppHelper.getApiUrl(context) + "set_user_banned.php?" + urlParameters;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(AppHelper.shortTimeout);
                    // setDoOutput(true) makes the request a POST whose body is empty, because
                    // nothing is written before the flush.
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
                    // An empty reply skips parsing; a non-JSON reply or a missing success key
                    // throws into the catch below.
                    if (!response.equals("")) {
                        JSONObject json = new JSONObject(response);
                        boolean res = json.getString("success").equals("true");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        rdThread.start();
    }
}
