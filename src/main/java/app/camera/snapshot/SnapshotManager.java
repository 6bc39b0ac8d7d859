/*
 * Keeps camera snapshot entries refreshing on timers once the server's snapshot settings are
 * known. A session refresh starts FetchInfoTask, and its result goes to setInfo, which stores the
 * settings and re-creates any existing entries with the new period. schedule registers an entry
 * and gives it a Timer running EntryRefreshTask, which starts a FetchImageTask; each fetched
 * bitmap reaches listeners through notifyBitmap. Image-cache callbacks on an entry either mark it
 * ready again or arm a RetryTask that fails and releases the entry if no load succeeds in time.
 * Every entry shares the single instance's maps, executor and listener list.
 */
package app.camera.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.session.SessionManager;
import app.camera.add.CameraModel;
import app.image.ImageCache;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.IntBox;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that manages the snapshot system. Singleton.
 */
public class SnapshotManager implements SessionManager.SessionListener {

    public enum ImageSize {
        THUMBNAIL,
        MAX_RESOLUTION
    }

    /**
     * onBitmapLoaded receives each fetch result, and the bitmap may be null. onEntryUpdated is
     * called when an entry fails, just before it is released.
     */
    public interface SnapshotListener {
        void onEntryUpdated(SnapshotEntry entry);

        void onBitmapLoaded(SnapshotEntry entry, Bitmap bitmap);
    }

    public class SnapshotExecutor extends ScheduledThreadPoolExecutor {

        public SnapshotExecutor(int size) {
            super(size);
        }

        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
        }

        public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
        }

        public void terminated() {
            super.terminated();
        }
    }

    /**
     * Per-key refresh state that implements the image cache's callback. ready gates
     * EntryRefreshTask: it is cleared when a fetch starts or a result is delivered, and set again
     * by onBitmapLoaded or onLoadError.
     */
    public class SnapshotEntry implements ImageCache.ImageCallback {
        public FetchImageTask imageTask = null;
        public Timer timer = null;
        public boolean ready = true;
        public SnapshotManager manager = null;
        public String url = null;
        public String key = null;
        public String channel = null;
        public String username = null;
        public String password = null;
        public long period;

        /**
         * Set by release. EntryRefreshTask and onBitmapLoaded check it, and it makes release do
         * its cleanup only once.
         */
        public boolean cancelled = false;

        SnapshotEntry() {
        }

        @Override
        public void onLoadError(Exception error, long retrySeconds) {
            boolean forceRelease = false;

            if (error != null) {
                IntBox httpResponse = null;
                // The pattern only checks that some digit exists; Scanner then skips non-digits
                // and reads the first whole number. For "HTTP 503 error" it reads 503, which
                // forces release; for "timeout" nothing matches and the entry is retried. A null
                // message or an unparsable number lands in the empty catch, which leaves
                // httpResponse null.
                Pattern p = Pattern.compile("([0-9])");

                try {

                    if (p != null) {
                        Matcher m = p.matcher(error.getMessage());

                        if (m.find()) {
                            httpResponse = new IntBox(new Scanner(error.getMessage()).useDelimiter("\\D+").nextInt());
                        }
                    }
                } catch (Exception  e) {

                }

                forceRelease = (httpResponse != null && httpResponse.value >= 500);
            }

            if (!forceRelease) {
                // There is at most one RetryTask per key. If none is pending, a new one is
                // scheduled after retrySeconds, and it fails the entry unless onBitmapLoaded
                // cancels it first. A pending one keeps its original deadline.
                RetryTask r = instance.findRetry(this);

                if (r == null) {
                    r = instance.new RetryTask(this);
                    r.future = instance.executor.schedule(r, retrySeconds, TimeUnit.SECONDS);
                    instance.retries.put(key, r);
                }

                ready = true;
            } else {
                failed();
            }
        }

        /**
         * Stops the timer, evicts this entry's URI from the image cache, removes the entry from
         * entries, and cancels any pending retry and any in-flight fetch before marking it
         * cancelled. Because of the cancelled check, a second call does nothing.
         */
        public final void release() {
            if (!cancelled) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                ImageCache.instance.evict(buildUri());
                SnapshotManager.this.entries.remove(key);

                RetryTask retryTask = instance.findRetry(this);

                if (retryTask != null) {
                    retryTask.cancelRetry();
                }

                if (imageTask != null) {
                    imageTask.cancel(true);
                    imageTask = null;
                }

                cancelled = true;
            }
        }

        /**
         * Listeners are told before release, while the entry is still in entries and not yet
         * cancelled.
         */
        public void failed() {
            for (SnapshotListener listener : instance.listeners) {
                listener.onEntryUpdated(this);
            }

            release();
        }

        /**
         * Null when info or key is missing. Otherwise it holds the explicit url or the URL built
         * from the server settings, as buildUrl decides.
         */
        public Uri buildUri() {
            String url =  instance.buildUrl(key, channel, this.url);
            return url != null ? Uri.parse(url) : null;
        }

        @Override
        public long getTimestamp() {
            return 5L;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if (!cancelled) {
                ready = true;
                RetryTask retry = instance.findRetry(this);

                if (retry != null) {
                    retry.cancelRetry();
                    instance.retries.remove(key);
                }
            }
        }
    }

    public static class SnapshotInfo {
        public long periodMs;
        public String host;
        public String port;
    }

    public static class InfoResult extends NetworkResult {
        public SnapshotInfo info = null;
    }

    public static class ImageResult extends NetworkResult {
        public Bitmap bitmap;
    }

    /**
     * Downloads one snapshot image. The constructor starts the task at once on the shared thread
     * pool, so creating it is enough to begin the fetch. The entry is held weakly, so a pending
     * fetch does not keep a dropped entry reachable.
     */
    public static class FetchImageTask extends NetworkTask {
        public String url;
        public String username;
        public String password;
        public WeakReference<SnapshotEntry> entryRef;

        public FetchImageTask(SnapshotEntry entry, String url,
                       String username, String password) {
            super(0);

            this.url = url;
            this.username = username;
            this.password = password;
            this.entryRef = new WeakReference<>(entry);

            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }

        @Override
        public NetworkResult createResponse() {
            return new ImageResult();
        }

        /**
         * Returns null for a null url, and NETWORK_FAILURE when no connected network is active.
         * Otherwise it sends a GET with 5000 ms connect and socket timeouts and maps the final
         * HTTP status to a ResultCode.
         */
        public ImageResult fetchBitmap() {
            if (url == null) {
                return null;
            }

            Bitmap bitmap = null;
            InputStream entity = null;
            int rc;
            ImageResult response = new ImageResult();
            ConnectivityManager connMgr = (ConnectivityManager)
                    SessionManager.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnected();

            if (!isNetworkAvailable) {
                response.setResponseCode(ResultCode.NETWORK_FAILURE);
                return response;
            } else {
                RequestConfig.Builder builder = RequestConfig.custom();
                builder.setConnectTimeout(5000);
                builder.setSocketTimeout(5000);

                // Client without credentials, used only to resend the request after a Digest
                // header has been added by hand.
                HttpClientBuilder defaultBuilder = HttpClientBuilder.create();
                defaultBuilder.setDefaultRequestConfig(builder.build());
                CloseableHttpClient client = defaultBuilder.build();

                BasicHttpContext context = new BasicHttpContext();

                HttpGet httpGet = new HttpGet(url);

                BasicCredentialsProvider creds = new BasicCredentialsProvider();
                UsernamePasswordCredentials cp = new UsernamePasswordCredentials(username, password);
                creds.setCredentials(AuthScope.ANY, cp);

                HttpClientBuilder clientBuilder = HttpClientBuilder.create();
                clientBuilder.setDefaultRequestConfig(builder.build());
                clientBuilder.setDefaultCredentialsProvider(creds);
                // Client with credentials for any scope, used for the first attempt.
                CloseableHttpClient authClient = clientBuilder.build();

                try {
                    HttpResponse httpResponse = authClient.execute(httpGet);

                    int code = httpResponse.getStatusLine().getStatusCode();

                    // On a 401 with a WWW-Authenticate challenge, a Digest header is computed from
                    // the challenge and the request, and the GET is sent again. If that resend
                    // throws, httpResponse still holds the 401 and the result becomes
                    // AUTH_FAILURE.
                    if (code == 401) {
                        Header authHeader = httpResponse.getFirstHeader("WWW-Authenticate");

                        if (authHeader != null) {
                            DigestScheme authAgent = new DigestScheme(Consts.ASCII);

                            try {
                                authAgent.processChallenge(authHeader);
                            } catch (MalformedChallengeException e) {
                                e.printStackTrace();
                            }

                            UsernamePasswordCredentials digestCredentials = new UsernamePasswordCredentials(username, password);

                            try {
                                Header header = authAgent.authenticate(digestCredentials, httpGet, context);
                                httpGet.addHeader(header);
                            } catch (AuthenticationException e) {
                                e.printStackTrace();
                            }

                            try {
                                httpResponse = client.execute(httpGet);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    rc = httpResponse.getStatusLine().getStatusCode();

                    // Pull content stream from response
                    HttpEntity ent = httpResponse.getEntity();
                    if (ent != null) {
                        try {
                            entity = ent.getContent();
                            // The whole body is read in 8 KB chunks before decoding. The shared
                            // options carry inSampleSize 4, so a 1920x1080 image decodes to
                            // 480x270. If the bytes are not a decodable image, bitmap stays null
                            // even on status 200.
                            byte[] buffer = new byte[8192];

                            int bytesRead;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            while ((bytesRead = entity.read(buffer)) != -1) {
                                baos.write(buffer, 0, bytesRead);
                            }
                            byte[] bitmapData = baos.toByteArray();
                            bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // An I/O failure of the first request is reported as BAD_REQUEST through this
                    // code.
                    rc = 400;
                } finally {
                    closeClient(client);
                    closeClient(authClient);
                }

                // Only 200 carries the bitmap. 400 and 401 have their own codes, and every other
                // status, such as 404 or 503, becomes REFRESH_FAILURE.
                switch (rc) {
                    case 200:
                        response.setResponseCode(ResultCode.SUCCESS);
                        response.bitmap = bitmap;
                        break;

                    case 400:
                        response.setResponseCode(ResultCode.BAD_REQUEST);
                        break;

                    case 401:
                        response.setResponseCode(ResultCode.AUTH_FAILURE);
                        break;

                    default:
                        response.setResponseCode(ResultCode.REFRESH_FAILURE);
                        break;
                }

                return response;
            }
        }

        private static void closeClient(CloseableHttpClient c) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public NetworkResult doInBackground(Object... params) {
            return fetchBitmap();
        }

        @Override
        public void onPostExecute(Object response) {
            ImageResult result = (ImageResult)response;

            if (!isCancelled()) {
                SnapshotEntry entry = entryRef.get();

                if (entry != null) {
                    entry.imageTask = null;
                    instance.notifyBitmap(entry, result.bitmap);
                }
            }
        }

        @Override
        public String getTag() {
            return "CameraSnapShotImageTask";
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    /**
     * The timeout armed by onLoadError. If it runs before being cancelled, the entry is failed and
     * released.
     */
    public class RetryTask implements Runnable {
        public SnapshotEntry entry;
        public boolean cancelled;
        public Future<?> future;

        public RetryTask(SnapshotEntry e) {
            entry = e;
        }

        /**
         * Cancelling the future stops a wait that has not fired yet. The flag also stops a
         * main-thread post that is already queued.
         */
        public void cancelRetry() {
            if (future != null) {
                future.cancel(true);
            }
            cancelled = true;
            retries.remove(entry.key);
        }

        @Override
        public void run() {
            // The executor thread only posts to the main looper; the map edit and the failure run
            // there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // entry is set to null after the first failure, so a repeated run does
                    // nothing.
                    if (entry != null) {
                        retries.remove(entry.key);
                        if (!cancelled) {
                            entry.failed();
                            entry = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Server settings, null until FetchInfoTask succeeds. schedule does nothing while this is
     * null.
     */
    public SnapshotInfo info = null;
    /**
     * 32 core threads, used only for RetryTask timeouts.
     */
    public final SnapshotExecutor executor = new SnapshotExecutor(32);
    public final ArrayList<SnapshotListener> listeners = new ArrayList<>();
    /**
     * Entries stored by key as given. Lookups through findEntry ignore case.
     */
    public final HashMap<String,SnapshotEntry> entries = new HashMap<>();
    public FetchInfoTask fetchTask;
    /**
     * Pending timeouts by entry key, at most one per key. onLoadError adds them, and they are
     * removed on success, cancel or run.
     */
    public final HashMap<String,RetryTask> retries = new HashMap<>();

    /**
     * Fetches the server snapshot settings. It passes the configured connection-retry count to
     * NetworkTask and starts itself on the thread pool when constructed.
     */
    public static class FetchInfoTask extends NetworkTask {
        public FetchInfoTask(CameraModel model) {
            super(model.context.getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));

            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }

        /**
         * Expects a single JSON object; anything else raises ParseException. Names match
         * regardless of case, unknown names are skipped, and absent fields stay null or 0.
         * nextString also accepts JSON numbers, so a period given as 5000 or as "5000" becomes
         * 5000 ms. The reader is closed on every path.
         */
        public final void parseInfo(InputStream stream) throws IOException, ParseException {
            JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            SnapshotInfo rs = new SnapshotInfo();

            try {
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    throw new ParseException("Token is not BEGIN_OBJECT", 0);
                }

                reader.beginObject();

                while (reader.hasNext()) {

                    String s = reader.nextName();

                    if (s.equalsIgnoreCase("SNAPSHOT_SERVER_HOST")) {
                        rs.host = reader.nextString();
                    } else if (s.equalsIgnoreCase("SNAPSHOT_SERVER_PORT")) {
                        rs.port = reader.nextString();
                    } else if (s.equalsIgnoreCase("SNAPSHOT_SERVER_PERIOD_MS")) {
                        rs.periodMs = Long.valueOf(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                ((InfoResult) response).info = rs;

            } finally {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public NetworkResult createResponse() {
            return new InfoResult();
        }

        @Override
        public String getUrl() {
            String url = SessionManager.instance.context.getString(StringResources.api_url_snapsho_init);
            return String.format(
                    url, SessionManager.instance.context.getString(StringResources.api_url_host_name)
            );
        }

        @Override
        public void onPostExecute(Object response) {
            InfoResult result = (InfoResult)response;

            if (!isCancelled()) {
                if (result != null && result.isSuccess()) {
                    instance.setInfo(result.info);
                } else {
                    instance.setInfo(null);
                }
            }
        }

        @Override
        public ResultCode parseResponse(HttpURLConnection conn) throws IOException {
            ResultCode rc = super.parseResponse(conn);
            InputStream entity = conn.getInputStream();

            try {
                parseInfo(entity);
            } catch (ParseException e) {
                rc = ResultCode.FAILURE;
            }

            return rc;
        }

        @Override
        public String getTag() {
            return "CameraSnapShotInfoTask";
        }

        @Override
        public String getMethod() {
            return "GET";
        }
    }

    @Override
    public void onItemsAdded(SessionManager.SessionState state) {

    }

    @Override
    public void onRefreshed() {
        if (info == null) {
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }

            fetchTask = new FetchInfoTask(SessionManager.instance.devices);
        }
    }

    @Override
    public void onIdle() {

    }

    /**
     * Decode options shared by every FetchImageTask; the constructor sets the 1-in-4 subsampling.
     */
    public static BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Created when the class loads. The constructor registers with SessionManager.instance, which
     * must already exist at that point.
     */
    public static volatile SnapshotManager instance = new SnapshotManager();

    public static SnapshotManager getInstance() {
        return instance;
    }

    public SnapshotManager() {
        SessionManager.instance.sessionListeners.add(this);
        options.inSampleSize = 4;
    }

    /**
     * Adds an entry only when settings are known and no entry with this key exists, ignoring case.
     * Each entry gets its own Timer whose first run comes one period after scheduling: with
     * periodMs 5000, EntryRefreshTask runs at 5 s, 10 s, 15 s and so on until release cancels it.
     * A period of 0 or less makes Timer.schedule throw IllegalArgumentException.
     */
    public void schedule(String key, String channel, String url, String username, String password) {
        SnapshotEntry entry = null;

        if (info != null && findEntry(key) == null) {
            entry = new SnapshotEntry();
            entry.key = key;
            entry.url = url;
            entry.period = info.periodMs;
            entry.username = username;
            entry.password = password;
            entry.channel = channel;
            entry.manager = this;

            entries.put(entry.key, entry);

            EntryRefreshTask task = new EntryRefreshTask(entry);

            entry.timer = new Timer();
            entry.timer.schedule(task, entry.period, entry.period);
        }
    }

    public void cancelEntry(String key) {
        SnapshotEntry e = findEntry(key);
        if (e != null) {
            e.release();
        }
    }

    public void removeAll(boolean dropCache) {
        // Keys are copied first because release removes each entry from entries, which would break
        // iteration over the live map.
        List<String> keys = new ArrayList<>();

        for (SnapshotEntry e : entries.values()) {
            if (e != null) {
                keys.add(e.key);
            }
        }

        for (String key : keys) {
            SnapshotEntry entry = findEntry(key);
            if (entry != null) {
                entry.release();
            }
        }

        // The cache's bitmap map is cleared while holding the cache's own lock.
        if (dropCache) {
            synchronized (ImageCache.instance) {
                ImageCache.instance.bitmaps.clear();
            }
        }
    }

    /**
     * ready is cleared before notifying, so refresh ticks skip the entry until a cache callback
     * sets it again. EntryRefreshTask also calls this with a null bitmap for entries without a
     * URL.
     */
    public final void notifyBitmap(SnapshotEntry entry, Bitmap bitmap) {
        entry.ready = false;
        for (SnapshotListener listener : listeners) {
            listener.onBitmapLoaded(entry, bitmap);
        }
    }

    /**
     * New settings release every current entry and schedule it again with the new period, keeping
     * cached bitmaps. Rescheduling works because release has already removed each key from
     * entries. A null value only clears info and leaves running entries untouched.
     */
    public final void setInfo(SnapshotInfo info) {
        this.info = info;

        if (this.info != null) {
            if (entries.size() > 0) {
                // Iterate to recreate entries if any exist
                HashMap<String,SnapshotEntry> temp = new HashMap<>(entries);

                removeAll(false);

                for (SnapshotEntry t : temp.values()) {
                    schedule(t.key, t.channel, t.url, t.username, t.password);
                }
            }
        }
    }

    /**
     * An explicit url wins. Otherwise the snapshot template is filled with host, port, key and
     * channel in that order. The result is null without settings or a key.
     */
    public String buildUrl(String key, String channel, String url) {
        String result = null;

        if (info == null || key == null) {
            result = null;
        } else {
            if (url != null) {
                result = url;
            } else {
                result = SessionManager.instance.context.getResources().getString(StringResources.api_url_snapshot);
                result = String.format(result, info.host, info.port, key, channel);
            }
        }

        return result;
    }

    /**
     * Linear scan that ignores case, so "Cam1" finds an entry stored as "cam1". If keys differ
     * only in case, the first one in map order wins. A null key matches nothing.
     */
    public final SnapshotEntry findEntry(String key) {
        SnapshotEntry result = null;
        for (String e : entries.keySet()) {
            if (e.equalsIgnoreCase(key)) {
                result = entries.get(e);
                break;
            }
        }

        return result;
    }

    public final RetryTask findRetry(SnapshotEntry entry) {
        RetryTask result = null;

        for (String r : retries.keySet()) {
            if (r.equalsIgnoreCase(entry.key)) {
                result = retries.get(r);
                break;
            }
        }

        return result;
    }
}
