/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, FFmpeg with native
 * libraries, which no registry serves). It decodes nothing and loads no native code: it keeps the
 * options and the data source and walks the listener callbacks the way a player does, on the
 * thread that made it (its Looper, else the main Looper). prepareAsync() reports prepared (or an
 * error when no data source is set, or an http(s) source does not answer 200); an HLS playlist
 * read from an http(s) source gives the length (its #EXTINF durations when it ends with
 * #EXT-X-ENDLIST; a live playlist, like any other stream, has none). start() reports rendering
 * start and buffering at 100%, then completion once the length has played. The video size is 0 x 0.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static int logLevel;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean released;
    /** What the source plays, in milliseconds: -1 while it has no end (a live stream). */
    private long length = -1;
    private long position;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (released) {
            throw new IllegalStateException("released");
        }
        dataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (released) {
            throw new IllegalStateException("released");
        }
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long found = source != null && source.matches("(?i)https?://.*") ? read(source) : -1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || source != dataSource) {
                            return;
                        }
                        if (source == null || source.isEmpty() || found == -2) {
                            error(MEDIA_ERROR_IO);
                            return;
                        }
                        length = found;
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    /** The length of an HLS VOD playlist at url in milliseconds, -1 for anything else, -2 when it cannot be read. */
    private static long read(String url) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return -2;
            }
            String text = new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            double seconds = 0;
            for (String line : text.split("\\r?\\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            return text.startsWith("#EXTM3U") && text.contains("#EXT-X-ENDLIST") ? (long) (seconds * 1000) : -1;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (!prepared || released) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !prepared) {
                    return;
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (length >= 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && prepared && onCompletionListener != null) {
                                onCompletionListener.onCompletion(IjkMediaPlayer.this);
                            }
                        }
                    }, Math.max(length - position, 0));
                }
            }
        });
    }

    private void error(int what) {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, 0);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        position = msec;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        dataSource = null;
        length = -1;
        position = 0;
        options.clear();
    }

    @Override
    public void release() {
        reset();
        released = true;
        surface = null;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
