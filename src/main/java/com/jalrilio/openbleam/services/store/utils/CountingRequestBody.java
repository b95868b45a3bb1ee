/*
 * Wraps a request body so that writing it reports progress. Content type and length come from the
 * wrapped body, and writeTo pushes the wrapped body's bytes through a counting sink that calls the
 * listener after each write.
 */
package com.jalrilio.openbleam.services.store.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body that tells its listener how many bytes of the wrapped body were written so far.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once per write; OkHttp uses -1 for an unknown length, and the
        // listener receives that value as it is.
        final long contentLength = contentLength();
        // Each writeTo creates a new sink, so the count starts again at zero if the body is
        // written a second time.
        Sink counting = new ForwardingSink(sink) {
            private long bytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Bytes are counted only after the write succeeds. For example, 10000 bytes
                // written as 8192 and then 1808 report (8192, 10000) and then (10000, 10000).
                bytesWritten += byteCount;
                listener.onRequestProgress(bytesWritten, contentLength);
            }
        };
        BufferedSink bufferedSink = Okio.buffer(counting);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final progress
        // call happens.
        bufferedSink.flush();
    }
}
