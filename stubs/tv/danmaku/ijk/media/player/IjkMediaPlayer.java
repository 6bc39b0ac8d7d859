/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, FFmpeg with native
 * libraries, which no registry serves). It decodes nothing and loads no native code: it keeps the
 * options and the data source and walks the listener callbacks the way a player does, on the
 * thread that made it (its Looper, else the main Looper). prepareAsync() reports prepared (or an
 * error when no data source is set); start() reports rendering start, then buffering at 100% and
 * completion, since there is no stream to play. The video size is 0 x 0.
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (dataSource == null || dataSource.isEmpty()) {
                    error(MEDIA_ERROR_IO);
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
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
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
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
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        dataSource = null;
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
