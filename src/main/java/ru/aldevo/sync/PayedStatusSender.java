/*
 * Sends the account's paid status, timezone offset, language and notification choice to the
 * server, and records whether the server accepted it. sendPayedStatus first clears the
 * is_send_payed_server preference, then reads the notification setting and timezone on the calling
 * thread. It then starts a worker thread that issues the request and sets the preference back to
 * "1" only on a success reply. The preference therefore stays "0" after any network, parse or
 * server failure.
 */
package ru.aldevo.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.util.AppHelper;

public class PayedStatusSender {
    /**
     * Written by sendPayedStatus before the worker thread starts, and afterwards only read by that
     * thread.
     */
    private String isPayed, timezone, isNotify;
    private Context context;

    public PayedStatusSender(String isPayed) {
        this.isPayed = isPayed;
    }

    /**
     * Formats the current instant with pattern "Z", which uses the formatter's default time zone
     * rather than the calendar's. It then reshapes the result: "+0300" becomes "+03:00" by taking
     * characters 0 to 2, adding a colon, then taking characters 3 to 4.
     */
    private static String getTimezoneOffset() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat out = new SimpleDateFormat("Z", Locale.getDefault());
        String offset = out.format(c.getTime());
        return offset.substring(0,3) + ":" + offset.substring(3,5);
    }

    public void sendPayedStatus(Context context) {
        this.context = context;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = settings.edit();
        // Reset before sending, so a value of "1" only reflects a request the server confirmed.
        editor.putString("is_send_payed_server", "0");
        editor.apply();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        isNotify = "0";
        // The chb3 preference selects is_notify; when it is absent or false, "0" is sent.
        if(sharedPref.getBoolean("chb3", false))
            isNotify = "1";

        timezone = getTimezoneOffset();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String args = "account=" + AppHelper.getAccount(PayedStatusSender.this.context) + "&version=" + AppHelper.getPayVariant() + "&is_payed=" + isPayed + "&timezone=" + timezone + "&locale=" + AppHelper.language + "&is_notify=" + isNotify;

                try {
                    String apiUrl = AppHelper.getApiUrl(PayedStatusSender.this.context);
                    String url = apiUrl + "set_payed.php?" + args;
                    URL getURL = new URL(url);
                    HttpsURLConnection con = (HttpsURLConnection) getURL.openConnection();
                    con.setConnectTimeout(AppHelper.shortTimeout);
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
                    String response = sb.toString();

                    if (!response.equals("")) {
                        JSONObject obj = new JSONObject(response);

                        // A missing success key throws JSONException, which is caught and leaves
                        // the flag at "0".
                        if(obj.getString("success").equals("true")) {
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PayedStatusSender.this.context);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("is_send_payed_server", "1");
                            editor.apply();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        thread.start();

    }

}
