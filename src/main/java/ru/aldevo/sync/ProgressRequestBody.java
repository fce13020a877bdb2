/*
 * Wraps another OkHttp request body and reports upload progress. writeTo places a CountingSink
 * between the wrapped body and the real sink. Each chunk that passes through adds to a running
 * byte count, which is reported to the listener with the total length. Length and content type
 * come from the wrapped body.
 */
package ru.aldevo.sync;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * For progress of request (uploading)
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    protected RequestBody body;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // The listener runs on the thread writing the request, after the chunk has been
            // forwarded.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.contentLength());
        }
    }

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length, and listeners receive it as the total.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh CountingSink on every write, so each write of the body starts counting from
        // zero.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final report
        // reaches the full length before writeTo returns.
        bufferedSink.flush();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

}
