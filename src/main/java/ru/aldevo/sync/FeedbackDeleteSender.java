/*
 * Reports a user's feedback-deletion flag to the server in a fire-and-forget request. The
 * constructor captures the user id and flag value, and send stores the context and starts a
 * background thread that builds the URL, performs the request and echoes the response lines to
 * standard output. The caller gets no result, and any failure is only printed.
 */
package ru.aldevo.sync;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import ru.aldevo.util.AppHelper;

public class FeedbackDeleteSender {

    private int userId;
    private int feedbackDel;
    private Context context;

    public FeedbackDeleteSender(int userId, int feedbackDel) {
        this.userId = userId;
        this.feedbackDel = feedbackDel;
    }

    public void send(Context context) {
        // Kept in a field so the worker thread can reach it through the outer instance.
        this.context = context;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String args = "id_user=" + userId + "&is_feedback_del=" + feedbackDel;

                try {
                    String apiUrl = AppHelper.getApiUrl(FeedbackDeleteSender.this.context);
                    String url = apiUrl + "set_feedback_del.php?" + args;
                    URL getURL = new URL(url);
                    HttpsURLConnection con = (HttpsURLConnection) getURL.openConnection();
                    con.setConnectTimeout(AppHelper.shortTimeout);
                    // With output enabled, opening the output stream makes HttpURLConnection send
                    // a POST. The parameters still travel in the query string, and the body is
                    // empty.
                    con.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

                    out.flush();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                        System.out.println(line);
                    }
                    out.close();
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        thread.start();
    }

}
