/*
 * Wraps an HTTP entity so that writing its body reports upload progress as a percent to a
 * TransferCallback. writeTo puts a ProgressOutputStream around the target stream unless it already
 * is one, so progress is not counted twice.
 */
package app.upgrade.download;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressHttpEntity extends HttpEntityWrapper {

    public final TransferCallback progressListener;

    public ProgressHttpEntity(HttpEntity entity, TransferCallback progressListener) {
        super(entity);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (!(outstream instanceof ProgressOutputStream)) {
            outstream = new ProgressOutputStream(outstream, progressListener, getContentLength());
        }
        wrappedEntity.writeTo(outstream);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        public final TransferCallback listener;
        public long written;
        public long total;

        public ProgressOutputStream(OutputStream out, TransferCallback listener, long total) {
            super(out);
            this.listener = listener;
            this.written = 0;
            this.total = total;
        }

        /**
         * The bulk write passes the whole slice to the inner stream and counts it once.
         */
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
            this.written += count;
            // Percent written is truncated toward zero, so 2048 of 8192 bytes gives 25; the
            // callback fires after every write, even when the value is unchanged.
            listener.updateProgress((int) ((this.written / (float) total) * 100));
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            this.written++;
            listener.updateProgress((int) ((this.written / (float) total) * 100));
        }
    }

}
