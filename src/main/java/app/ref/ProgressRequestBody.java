package app.ref;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A custom request body that tracks byte count for a given request.
 */
public class ProgressRequestBody extends RequestBody {

    public RequestBody delegate;
    public ProgressListener listener;
    /**
     * Replaced on every writeTo, so a retried write starts counting from zero again.
     */
    public CountingSink sink;

    /**
     * The callback to invoke when progress is updated.
     */
    public interface ProgressListener {
        void onProgress(long writtenBytes, long totalBytes);
    }

    /**
     * A sink to keep track of the written bytes count.
     */
    public final class CountingSink extends ForwardingSink {

        public long bytesWritten = 0;

        public CountingSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long bytes) throws IOException {
            // The count and callback happen only after the write succeeds.
            delegate().write(source, bytes);
            bytesWritten += bytes;
            // totalBytes is -1 when the length is unknown.
            listener.onProgress(bytesWritten, contentLength());
        }
    }

    /**
     * The constructor requires an object that holds the actual body data and an instance of the ProgressListener class.
     * @param delegate The wrapped object body
     * @param listener Object to callback
     */
    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * The media type in which the request body data must be sent.
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * The content length of the request body data.
     * Returns the number of bytes that will be written in a call to {@link #writeTo(BufferedSink)},
     * or -1 if that count is unknown or could not be read.
     */
    @Override
    public long contentLength() {
        // Any exception from the delegate is swallowed and reported as -1.
        long length = -1L;
        try {
            length = delegate.contentLength();
        } catch (Exception e) {
        }
        return length;
    }

    /**
     * The request body data is actually written.
     */
    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        sink = new CountingSink(bufferedSink);
        BufferedSink bufferedCountingSink = Okio.buffer(sink);
        delegate.writeTo(bufferedCountingSink);
        // The flush is needed because writes still held in the buffer would never reach the
        // counting sink.
        bufferedCountingSink.flush();
    }
}
