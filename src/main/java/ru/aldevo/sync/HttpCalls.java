package ru.aldevo.sync;

import java.io.IOException;

public class HttpCalls {

    /**
     * Sends body to url through client and returns the response as a string; I/O errors reach the
     * caller.
     */
    public static String executeRequest(h.w client, String url, h.a0 body) throws IOException {
        h.z.a_2 builder = new h.z.a_2();
        builder.b(url);
        builder.a(body);

        // Execute the request and read the response body as a string
        return client.a(builder.a()).p().a().o();
    }

}
