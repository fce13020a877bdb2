package ru.aldevo.sync;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpCalls {

    /**
     * Sends body to url through client and returns the response as a string; I/O errors reach the
     * caller.
     */
    public static String executeRequest(OkHttpClient client, String url, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        // Execute the request and read the response body as a string
        return client.newCall(builder.build()).execute().body().string();
    }

}
