package ru.aldevo.sync;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * For progress of request (uploading)
 */
public class ProgressRequestBody extends h.a0 {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    protected h.a0 body;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    /**
     * Counts the bytes passing to the wrapped sink and reports the running total after each write.
     */
    protected final class CountingSink extends i.g_2 {
        private long bytesWritten = 0;

        public CountingSink(i.r delegate) {
            super(delegate);
        }

        @Override
        public void a(i.c_2 source, long byteCount) {
            super.a(source, byteCount);
            bytesWritten += byteCount;
            // The total length is read again on each write. It is -1 when the wrapped length
            // lookup fails.
            listener.onProgress(bytesWritten, ProgressRequestBody.this.a());
        }
    }

    public ProgressRequestBody(h.a0 body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long a() {
        try {
            // An IOException from the wrapped body is swallowed and reported as -1.
            return body.a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void a(i.d_2 sink) throws FileNotFoundException {
        // A new counting sink is made for each write, so the count starts from zero if the body is
        // written again.
        countingSink = new CountingSink(sink);
        i.d_2 bufferedSink = i.l.a(countingSink);
        body.a(bufferedSink);
        bufferedSink.flush();
    }

    @Override
    public h.u b() {
        return body.b();
    }

}
