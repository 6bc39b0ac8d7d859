/*
 * Plays one media source inside a MediaPlaybackFrameLayout: IJK and FISHEYE sources go through an
 * IjkMediaPlayer drawing into a TextureView, while MJPEG sources show bitmaps in an ImageView that
 * come from an MjpegTask or from the shared MediaCache2. The constructor creates and prepares the
 * native player. attachLayout then binds the layout's views and applySource shows the ones that
 * match the source type. Surface binding and sizing wait for a global layout pass. For fisheye, a
 * timer copies TextureView frames into RGBA buffers kept in the shared RenderState and posts them
 * to a GL view. Player callbacks and task results move the PlayerState field and report to the
 * listener, which the code always casts to VideoPlaybackState.
 */
package app.playback.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.camera.add.Camera2;
import app.camera.session.SessionManager;
import app.camera.task.MjpegTask;
import app.ids.StringResources;
import app.media.task.GetImageUrlDataTask;
import app.media.task.ImageDownloadTask;
import app.net.ResultCode;
import app.timeline.dialog.PlaylistItem;
import app.playback.timeline.TimelineStateBase;
import app.playback.timeline.VideoPlaybackState;
import app.recording.MediaCache2;
import app.ref.PrefsStore;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器
 */
public class VideoPlayer implements MjpegTask.Listener, MediaCache2.CacheCallback, DemoGLSurfaceView.FrameListener {

	/**
	 * 播放器状态
	 */
	public enum PlayerState {
		/**
		 * IDLE until a data source is set. The constructor moves to INITIALIZED and then
		 * PREPARING, onPrepared moves to PREPARED, and startPlayback moves to PLAYING. release
		 * sets RELEASED, and stopPlayback overwrites that with STOPPED.
		 */
		IDLE,
		ERROR,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STOPPED,
		PLAYBACK_COMPLETE,
		PLAYING,
		PAUSED,
		RELEASED
	}

	/**
	 * fitLayout reads this. AspectFit keeps the scaled video size, and Fill stretches the views to
	 * the layout's full width and height.
	 */
	public enum ScalingMode {
		IJKMPMovieScalingModeAspectFit,
		IJKMPMovieScalingModeFill
	}

	public interface PlaybackListener {
	}

	/**
	 * Picks the rendering path in the constructor and in applySource. NONE falls through both
	 * without showing any view.
	 */
	public enum SourceType {
		NONE,
		FISHEYE,
		MJPEG,
		IJK
	}

	/**
	 * 视频渲染状态
	 */
	public static class RenderState {
		/**
		 * Frame buffers reused between captures, so a new array is only allocated when the bitmap
		 * size changes. The surface texture is also kept here, so it outlives a single layout
		 * attachment.
		 */
		public Bitmap bitmap = null;
		public int[] pixels = null;
		public byte[] rgba = null;
		public SurfaceTexture surfaceTexture;
		public PlaylistItem playlistItem;

		public boolean isPageLocked() {
			Boolean value;
			// Reads the page-lock flag from the preferences file, with false as the default when
			// it is missing. The cast assumes the stored value is a Boolean.
			value = (Boolean) PrefsStore.INSTANCE.getFromFile(SessionManager.instance.context.getString(StringResources.key_page_lock),
					SessionManager.instance.context.getString(StringResources.key_page_lock_value), false);
			return value.booleanValue();

		}

		/**
		 * Only the surface texture holds a native resource, so it is released explicitly. The
		 * other fields are just dropped.
		 */
		public void release() {
			if (surfaceTexture != null) {
				surfaceTexture.release();
				surfaceTexture = null;
			}
			bitmap = null;
			pixels = null;
			rgba = null;
			playlistItem = null;
		}
	}

	public static class MediaOption {
		public enum OptionType {
			NONE,
			LONG,
			STRING
		};

		/**
		 * Tells the constructor's option loop which setOption overload to call. NONE is only set
		 * briefly during construction.
		 */
		public OptionType type;

		/**
		 * Marks the option as LONG, so the constructor sends longValue through the numeric
		 * setOption.
		 */
		public MediaOption(int category, String name, long value) {
			type = OptionType.NONE;
			this.category = category;
			this.name = name;
			this.longValue = value;
			type = OptionType.LONG;

		}

		/**
		 * Marks the option as STRING, so stringValue is sent through the string setOption.
		 */
		public MediaOption(int category, String name, String value) {
			type = OptionType.NONE;
			this.category = category;
			this.name = name;
			this.stringValue = value;
			type = OptionType.STRING;
		}

		public int category;
		public String name;
		public long longValue;
		public String stringValue;
	}

	public static class MediaSource {
		public SourceType type;
		public boolean useTask;
		/**
		 * Free-form metadata passed in by the caller. Nothing in this class reads it.
		 */
		public HashMap extras = null;

		/**
		 * The rect argument is accepted here but not stored.
		 */
		public MediaSource(SourceType type, Rect rect, HashMap hashMap, boolean usesTask) {
			this.type = type;

			this.extras = hashMap;
			this.useTask = usesTask;
		}
	}

	static public class StreamSource extends MediaSource {
		public String url = null;
		public int bufferSize = 0;
		public List<MediaOption> options = null;

		public StreamSource(SourceType type, Rect rect, HashMap hashMap, boolean usesTask, String url, int bufferSize, List<MediaOption> options) {
			super(type, rect, hashMap, usesTask);

			this.url = url;
			this.bufferSize = bufferSize;
			this.options = options;
			// A negative buffer size is clamped to 0. startPlayback later passes this value to
			// seekTo as a millisecond position.
			if (this.bufferSize < 0)
				this.bufferSize = 0;
		}
	}

	public static class FisheyeSource extends StreamSource {
		public FisheyeSource(Rect videoRect, HashMap metaInfo, boolean useTask, String url, int bufferSize) {
			// Uses the same ijkplayer options as IjkSource but is tagged FISHEYE. That tag turns
			// on frame capture and the GL view, and it also holds back startPlayback until the
			// first frame is rendered.
			super(SourceType.FISHEYE, videoRect, metaInfo, useTask, url, bufferSize, VideoPlayer.defaultOptions());
		}
	}

	/**
	 * IJK播放源
	 */
	public static class IjkSource extends StreamSource {
		public IjkSource(Rect videoRect, HashMap metaInfo, boolean useTask, String url, int bufferSize) {
			super(SourceType.IJK, videoRect, metaInfo, useTask, url, bufferSize, defaultOptions());
		}
	}

	static public class MjpegSource extends MediaSource {
		/**
		 * Only baseUrl, camera and mediaId are kept. The camera is required for showBitmap to
		 * display anything, and mediaId drives the cache lookup when no task is used.
		 */
		public MjpegSource(Rect videoRect, HashMap metaInfo, boolean useTask, String baseUrl, Camera2 camera, Bitmap playbackImage, String mediaId) {
			super(SourceType.MJPEG, videoRect, metaInfo, useTask);

			this.baseUrl = baseUrl;
			this.camera = camera;
			this.mediaId = mediaId;
		}

		public String baseUrl;
		public Camera2 camera;
		public String mediaId;
	}

	//自身的弱引用
	public WeakReference<VideoPlayer> selfRef = new WeakReference<VideoPlayer>(this);
	//播放器主界面布局
	public MediaPlaybackFrameLayout layout = null;

	//在播放器的状态改变时使用的播放器监听器
	public PlaybackListener listener = null;
	///记录播放器状态
	public PlayerState state = PlayerState.IDLE;
	/**
	 * Created only for IJK and FISHEYE sources. For MJPEG it stays null, so every native call in
	 * the class is guarded against that.
	 */
	public IjkMediaPlayer mediaPlayer = null;
	///播放源数据
	public MediaSource source = null;
	public RenderState renderState;

	public ImageView imageView = null;
	public TextureView textureView = null;
	public DemoGLSurfaceView glView = null;
	public View blackoutView = null;

	public boolean initialized = false;
	/**
	 * Checked in onPrepared: when it is set, the player is stopped as soon as preparation
	 * finishes, instead of being started.
	 */
	public boolean stopOnPrepare = false;
	public boolean releasePending = false;
	public MjpegTask mjpegTask = null;
	//定时抓帧是否在运行
	public boolean timerRunning = false;
	public Timer frameTimer = null;
	//是否采用了正确的大小
	public boolean sizeApplied = false;
	/**
	 * Ensures setSurface is called on the native player at most once, however many surface-texture
	 * callbacks arrive.
	 */
	public boolean surfaceSet = false;
	public int retries = 0;
	public boolean released = false;
	/**
	 * The pending start posted on textureView. It is kept so that attachLayout can remove it if
	 * the views are swapped before it runs.
	 */
	public Runnable startRunnable = null;
	public Handler updateHandler;
	public ScalingMode scalingMode;

	/**
	 * 是否使用任务
	 */
	public boolean usesTask() {
		// False when there is no source. True means frames come from an MjpegTask, and it also
		// keeps the two-second auto-stop from being scheduled.
		return this.source != null ? this.source.useTask : false;
	}

	/**
	 * Every IJK and FISHEYE source gets this list. start-on-prepared makes the player begin by
	 * itself after prepareAsync, and rtsp_transport forces RTSP over TCP.
	 */
	public static List<MediaOption> defaultOptions() {
		List<MediaOption> list;

		list = new ArrayList<MediaOption>();
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1));						//硬件解码
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1));
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1));
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1));
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1));				//准备完成后自动开始
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rtsp_transport", "tcp"));
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0));
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48));				//跳过循环过滤
		list.add(new MediaOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));				//不缓存

		return list;
	}

	/**
	 * Enables or disables each bound view that exists, skipping the null ones.
	 */
	public void setViewsEnabled(boolean enabled) {
		if (textureView != null)
			textureView.setEnabled(enabled);
		if (imageView != null)
			imageView.setEnabled(enabled);
		if (imageView != null)
			imageView.setEnabled(enabled);
		if (glView != null)
			glView.setEnabled(enabled);
	}

	public VideoPlayer(MediaSource source, PlaybackListener listener, MediaPlaybackFrameLayout layout, RenderState renderState, ScalingMode scalingMode) {
		MediaOption mediaOption;
		String url;
		IjkMediaPlayer ffPlayer;
		StreamSource streamSource;

		this.listener = listener;
		this.source = source;
		this.renderState = renderState;
		this.scalingMode = scalingMode;

		// For IJK and FISHEYE: create the player, register callbacks, apply options, set the URL,
		// then prepare asynchronously. If setDataSource throws, state stays IDLE, so prepareAsync
		// is skipped and the player never prepares.
		switch (source.type) {
			case IJK:
			case FISHEYE:
				streamSource = (StreamSource) source;
				ffPlayer = new IjkMediaPlayer();
				IjkMediaPlayer.native_setLogLevel(2);
				ffPlayer.setOnBufferingUpdateListener(bufferingListener);
				ffPlayer.setOnPreparedListener(preparedListener);
				ffPlayer.setOnCompletionListener(completionListener);
				ffPlayer.setOnErrorListener(errorListener);
				ffPlayer.setOnInfoListener(infoListener);
				mediaPlayer = ffPlayer;
				
				if (mediaPlayer != null) {
					// Options have to be applied before setDataSource and prepareAsync for
					// ijkplayer to use them.
					for (int index = 0; index < streamSource.options.size(); ++index) {
						mediaOption = streamSource.options.get(index);

						switch (mediaOption.type) {
							case LONG:
								mediaPlayer.setOption(mediaOption.category, mediaOption.name, mediaOption.longValue);
								break;
							case STRING:
								mediaPlayer.setOption(mediaOption.category, mediaOption.name, mediaOption.stringValue);
								break;
							default:
								break;
						}
					}

					url = streamSource.url;

					if (state == PlayerState.IDLE && mediaPlayer != null) {
						try {
							mediaPlayer.setDataSource(url);
							state = PlayerState.INITIALIZED;
						} catch (IllegalArgumentException illegalArgumentException) {
							AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", illegalArgumentException.getLocalizedMessage());
						} catch (IllegalStateException illegalStateException) {
							AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", illegalStateException.getLocalizedMessage());
						} catch (IOException ioException) {
							AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", ioException.getLocalizedMessage());
						}
					}

					// prepareAsync returns at once. The result arrives later in preparedListener,
					// or in errorListener on failure.
					if (mediaPlayer != null && EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED).contains(state)) {
						mediaPlayer.prepareAsync();
						state = PlayerState.PREPARING;
					}
				}
				
				this.source = source;
				attachLayout(layout);

				break;

			// With no break, MJPEG falls into default after starting its stream, so it still gets
			// this.source set and the layout attached.
			case MJPEG:
				startStream();

			default:
				this.source = source;

				attachLayout(layout);
				break;
		}
	}

	/**
	 * Tears down any current view binding, then binds to the given layout when it is non-null. A
	 * null layout, as used by release, only detaches. The GL surface view is recreated unless the
	 * new layout also plays a fisheye source.
	 */
	public void attachLayout(MediaPlaybackFrameLayout layout) {
		boolean recreateGlSurfaceView = layout == null || source.type != SourceType.FISHEYE;

		// Frame capture reads textureView, so it is stopped before that view is replaced.
		stopFrameCapture();

		updateActivity(false);

		if (textureView != null) {
			textureView.setSurfaceTextureListener(null);
			textureView.setVisibility(View.GONE);
			// Removes a start that has not run yet, so it cannot act on a view that is being
			// detached.
			if (startRunnable != null) {
				textureView.removeCallbacks(startRunnable);
				startRunnable = null;
			}
		}
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		}
		if (this.layout != null) {
			this.layout.releaseGlSurfaceView(recreateGlSurfaceView);
		}
		textureView = null;
		imageView = null;
		glView = null;
		this.layout = null;
		blackoutView = null;

		if (layout != null) {
			this.layout = layout;
			textureView = this.layout.getVideoView();
			imageView = this.layout.getPlaybackImageView();
			glView = this.layout.ensureGlSurfaceView(source.type == SourceType.FISHEYE ? true : false);
			blackoutView = this.layout.getBlackoutView();
			// All views start hidden, and applySource then reveals only the ones that the source
			// type uses.
			textureView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			if (glView != null)
				glView.setVisibility(View.GONE);
			if (this.layout != null)
				this.layout.showControls();

			// When the player is already playing the blackout view is hidden, and otherwise it is
			// shown. This is the showControls argument of applySource.
			if (isPlaying()){
				applySource(source, false);
			}
			else {
				applySource(source, true);
			}

			if (renderState != null) {
				// showBitmap does nothing unless the source is MJPEG with a camera. In that case
				// the last bitmap reappears at once after re-attaching.
				showBitmap(renderState.bitmap);
			}
		}
	}

	/**
	 * Packs the bitmap into RGBA bytes with alpha forced to 0xff. For example, pixel 0x80112233
	 * becomes 0x11, 0x22, 0x33, 0xFF. The arrays in renderState are reused, so the returned array
	 * is overwritten by the next call and renderState must be non-null.
	 */
	public final byte[] convertToRgba(Bitmap bitmap) {
		int width;
		int height;
		int pixelCount;
		int rgbaSize;

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixelCount = width * height;
		rgbaSize = pixelCount * 4;

		if (renderState.rgba == null || renderState.rgba.length != rgbaSize) {
			renderState.rgba = new byte[rgbaSize];
		}
		if (renderState.pixels == null || renderState.pixels.length != pixelCount) {
			renderState.pixels = new int[pixelCount];
		}

		bitmap.getPixels(renderState.pixels, 0, width, 0, 0, width, height);

		for (int index = 0; index < pixelCount; ++index) {
			int pixelColor = renderState.pixels[index];
			int red = Color.red(pixelColor);
			int green = Color.green(pixelColor);
			int blue = Color.blue(pixelColor);

			renderState.rgba[(index * 4)] = (byte) red;
			renderState.rgba[(index * 4) + 1] = (byte) green;
			renderState.rgba[(index * 4) + 2] = (byte) blue;
			renderState.rgba[(index * 4) + 3] = (byte) 0xff;
		}

		return renderState.rgba;
	}

	public boolean isPlaying() {
		return (state == PlayerState.PLAYING);
	}

	public final void updateActivity(boolean displayAuxiliaryButtons) {
		Activity activity;
		TimelineActivity timelineActivity;

		// instanceof already excludes null, and only the timeline screen has auxiliary buttons to
		// toggle.
		if ((activity = getActivity()) instanceof TimelineActivity) {
			timelineActivity = (TimelineActivity) activity;
			if (timelineActivity != null)
				timelineActivity.showAuxiliaryButtons(displayAuxiliaryButtons);
		}
	}

	public int getFrameOrientation() {
		return 0;
	}

	public FisheyeSource getFisheyeSource() {
		FisheyeSource fisheyeSource = null;
		SourceType[] types;

		if (source != null) {
			types = new SourceType[]{
					SourceType.FISHEYE
			};
			if (types[0] == source.type)
				fisheyeSource = (FisheyeSource) source;
		}

		return fisheyeSource;
	}

	public final StreamSource getStreamSource() {
		StreamSource streamSource = null;
		SourceType[] types;

		if (source != null) {
			types = new SourceType[]{
					SourceType.IJK,
					SourceType.FISHEYE
			};
			// EnumSet.of(first, rest) builds the set {IJK, FISHEYE}, so MJPEG and NONE sources
			// return null.
			if (EnumSet.of(types[0], types).contains(source.type))
				streamSource = (StreamSource) source;
		}

		return streamSource;
	}

	public final MjpegSource getMjpegSource() {
		MjpegSource mjpegSource = null;

		if (source != null && source.type == SourceType.MJPEG)
			mjpegSource = (MjpegSource) source;

		return mjpegSource;
	}

	public final boolean isMjpeg() {
		return (getMjpegSource() != null);
	}

	/**
	 * For MJPEG sources with a camera: show the bitmap and enter PLAYING. In cache mode, any
	 * pending stop is replaced by one 2000 ms later, so playback ends two seconds after the most
	 * recent bitmap.
	 */
	public final void showBitmap(Bitmap snapshotBitmap) {
		MjpegSource source = getMjpegSource();

		if (source != null && source.camera != null) {
			imageView.setImageBitmap(snapshotBitmap);
			startPlayback();

			if (!usesTask()) {
				mainHandler.removeCallbacks(stopRequest);
				mainHandler.postDelayed(stopRequest, 2000);
			}
		}
	}

	public boolean isActive() {
		// True in any state where the native player can report video size or position. That
		// excludes IDLE, INITIALIZED, PREPARING, ERROR and RELEASED.
		return EnumSet.of(PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE).contains(state);
	}

	public boolean hasStreamSource() {
		return (getStreamSource() != null);
	}

	/**
	 * Only the first available texture is wrapped in a Surface and handed to the player. Later
	 * callbacks with a new texture are ignored because of surfaceSet.
	 */
	public static void attachSurface(final VideoPlayer player, final SurfaceTexture surfaceTexture) {
		if (!player.surfaceSet && player.mediaPlayer != null) {
			player.mediaPlayer.setSurface(new Surface(surfaceTexture));
			player.surfaceSet = true;
		}
	}

	/**
	 * Returns 0 unless the player exists and is in a state where the size is known. fitLayout
	 * treats 0 as "not yet known" and does nothing.
	 */
	public static int getVideoWidth(VideoPlayer player) {
		int width = 0;
		PlayerState[] validStates;

		if (player.mediaPlayer != null) {
			validStates = new PlayerState[]{
					PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE, PlayerState.PAUSED
			};
			if (EnumSet.of(validStates[0], validStates).contains(player.state))
				width = player.mediaPlayer.getVideoWidth();
		}

		return width;
	}

	public static int getVideoHeight(VideoPlayer player) {
		int height = 0;
		PlayerState[] validStates;

		if (player.mediaPlayer != null) {
			validStates = new PlayerState[]{
					PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE, PlayerState.PAUSED
			};
			if (EnumSet.of(validStates[0], validStates).contains(player.state))
				height = player.mediaPlayer.getVideoHeight();
		}

		return height;
	}

	@Override
	public void onStreamResult(ResultCode result, Bitmap frameBitmap) {
		if (result == ResultCode.STREAMING_BEGAN) {
			startPlayback();
		}
		else if (result == ResultCode.SUCCESS) {
			if (listener != null)
				((VideoPlaybackState) listener).stopVideo();
		}
		else if (result != ResultCode.STREAMING_PROGRESS) {
			HashMap<String, Object> errorInfo = new HashMap<String, Object>();
			Context context = SessionManager.instance.context;

			if (context != null)
				errorInfo.put("Title", context.getResources().getString(StringResources.STREAM_ERROR));
			context = SessionManager.instance.context;
			if (context != null)
				errorInfo.put("Description", context.getResources().getString(StringResources.STREAM_ERROR));

			if (listener != null)
				((VideoPlaybackState) listener).retryOrShowError(errorInfo);
		}
		else {
			showBitmap(frameBitmap);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ResultCode result) {
		if (result == ResultCode.SUCCESS) {
			showBitmap(bitmap);
		}
		else {
			HashMap<String, Object> errorInfo = new HashMap<String, Object>();

			errorInfo.put("Title", result.toLocalizedString(getActivity()));
			errorInfo.put("Description", result.toLocalizedString(getActivity()));

			if (listener != null)
				((VideoPlaybackState) listener).retryOrShowError(errorInfo);
		}
	}

	@Override
	public void onImageUrlLoaded(String mediaId, String imageUrl, ResultCode result) {
		if (result == ResultCode.SUCCESS) {
			// Reacts only if the URL is for the media of the current playlist item and that image
			// is not loaded yet, so stale or duplicate results are ignored.
			if (renderState.playlistItem != null && renderState.playlistItem.media.mediaId.equals(mediaId) && !renderState.playlistItem.media.imageLoaded) {
				//取消之前的下载，开始下载新图像
				MediaCache2 cache = SessionManager.instance.analytics;

				// Only one clip download runs at a time, so a newer request cancels the earlier
				// one.
				if (cache.clipTask != null) {
					cache.clipTask.cancel(true);
					cache.clipTask = null;
				}
				if (imageUrl != null) {
					cache.clipTask = new ImageDownloadTask(cache, imageUrl);
					cache.clipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
		}
		else {
			HashMap<String, Object> errorInfo = new HashMap<String, Object>();

			errorInfo.put("Title", result.toLocalizedString(getActivity()));
			errorInfo.put("Description", result.toLocalizedString(getActivity()));

			if (listener != null)
				((VideoPlaybackState) listener).retryOrShowError(errorInfo);
		}
	}

	/**
	 * Shows the views that the source type renders into. The IJK and MJPEG branches assume
	 * textureView or imageView is bound. Fisheye also starts frame capture and shows auxiliary
	 * buttons only when controls are hidden.
	 */
	public final void applySource(MediaSource source, boolean showControls) {
		if (source != null) {
			if (blackoutView != null) {
				if (showControls)
					blackoutView.setVisibility(View.VISIBLE);
				else
					blackoutView.setVisibility(View.GONE);
			}

			switch (source.type) {
				case IJK:
					textureView.setVisibility(View.VISIBLE);
					setupLayoutListener();
					updateActivity(false);

					break;

				case MJPEG:
					imageView.setVisibility(View.VISIBLE);
					updateActivity(false);
					break;

				case FISHEYE:
					if (textureView != null)
						textureView.setVisibility(View.VISIBLE);
					if (glView != null) {
						glView.setVisibility(View.VISIBLE);
						glView.setListener(this);
					}
					setupLayoutListener();
					startFrameCapture();
					updateActivity(!showControls);

					break;

				case NONE:
				default:
					break;
			}
		}
	}

	public final void setupLayoutListener() {
		if (textureView != null) {
			try {
				if (layout != null) {
					// A one-shot listener. After the next layout pass the views are sized from the
					// video dimensions, the listener removes itself, and only then is the
					// surface-texture listener attached, so the first callbacks see a sized view.
					layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (layout != null) {
								fitLayout(layout, getVideoWidth(VideoPlayer.this), getVideoHeight(VideoPlayer.this), textureView, imageView);
								layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								attachSurfaceListener();
							}
						}
					});
					// Forces a layout pass so the one-shot listener fires even if nothing else
					// changes.
					layout.requestLayout();
				}
			}
			catch (Exception ex) {
				AppLogger.logError(SessionManager.instance.context, "FFmpegMediaPlayer", ex.getMessage());
			}
		}
	}

	/**
	 * Puts the kept texture back into a recreated TextureView so the player keeps its surface,
	 * then restarts fisheye frame capture. Exceptions from setSurfaceTexture are only logged.
	 */
	public void restoreSurfaceTexture() {
		if (renderState.surfaceTexture != null && textureView != null) {
			if (textureView.getSurfaceTexture() != renderState.surfaceTexture) {
				try {
					textureView.setSurfaceTexture(renderState.surfaceTexture);
				}
				catch (Exception ex) {
					AppLogger.log("FFmpegMediaPlayer", ex.getMessage());
				}
			}
		}

		this.startFrameCapture();
	}

	/**
	 * Starts the native player if there is one. For MJPEG, it either runs an MjpegTask against a
	 * URL built from baseUrl, the app version and the camera settings hash, or it asks the shared
	 * cache for the media's image.
	 */
	public final void startStream() {
		MjpegSource source;

		if (mediaPlayer != null)
			mediaPlayer.start();

		if (isMjpeg()) {
			source = getMjpegSource();

			if (usesTask()) {
				mjpegTask = new MjpegTask(this); //MJPEG任务
				mjpegTask.execute(new String[]{source.baseUrl + AppLogger.getAppVersion(SessionManager.instance.context) + "/" + source.camera.settings.getHash()});
			}
			else {
				MediaCache2 cache2 = SessionManager.instance.analytics;
				String mediaId = source.mediaId;

				// Registers once, so this player is not notified twice for the same cache result.
				if (!cache2.responseListeners.contains(this))
					cache2.responseListeners.add(this);

				// The cache holds one thumbnail task, so a running one is cancelled before a new
				// one starts. An empty or null mediaId starts nothing.
				if (cache2.thumbnailTask != null) {
					cache2.thumbnailTask.cancel(true);
					cache2.thumbnailTask = null;
				}
				if (mediaId != null && mediaId.length() != 0) {
					cache2.thumbnailTask = new GetImageUrlDataTask(cache2, mediaId);
					cache2.thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
		}
	}

	/**
	 * 显示播放状态
	 */
	public final void startPlayback() {
		// Runs once per entry into PLAYING. The state is set before the posted work runs, so calls
		// that arrive meanwhile are ignored.
		if (state != PlayerState.PLAYING) {
			if (!source.useTask) {
				StreamSource streamSource = getStreamSource();

				//跳到流的起始位置
				if (streamSource != null)
					seekTo(streamSource.bufferSize);
			}

			// Runs on the UI thread. It reads the video size, then posts the layout fit and the
			// VIDEO_PLAYING substate change, and after that re-applies the source with the
			// blackout view hidden.
			startRunnable = new Runnable() {
				public void run() {
					final int width;
					final int height;

					if (textureView != null) {
						width = getVideoWidth(VideoPlayer.this);
						height = getVideoHeight(VideoPlayer.this);
						textureView.post(new Runnable() {
							public void run() {
								if (layout != null) {
									if (!EnumSet.of(PlayerState.PREPARING, PlayerState.PREPARED).contains(state)) {
										if (!(source.useTask && hasStreamSource()))
											layout.showControls();
									}
								}

								fitLayout(layout, width, height, textureView, imageView);
								if (listener != null) {
									((VideoPlaybackState) listener).changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_PLAYING);
								}
							}
						});
					}

					applySource(source, false);
					startRunnable = null;
				}
			};
			// Needs a bound textureView, including for MJPEG sources, because it is the view used
			// to post the start.
			textureView.postDelayed(startRunnable, 0);

			state = PlayerState.PLAYING;
		}
	}

	/**
	 * Undoes startStream: cancels the MJPEG task in task mode, or unsubscribes from cache results
	 * otherwise.
	 */
	public final void stopStream() {
		MediaCache2 cache;

		if (usesTask()) {
			if (mjpegTask != null) {
				mjpegTask.cancel(true);
				mjpegTask = null;
			}
		}
		else {
			cache = SessionManager.instance.analytics;
			if (cache.responseListeners.contains(this))
				cache.responseListeners.remove(this);
		}
	}

	public final Handler mainHandler = new Handler();
	/**
	 * Posted by showBitmap with a delay, and removed by cancelPendingStop or by a later
	 * showBitmap.
	 */
	public final Runnable stopRequest = new Runnable() {
		@Override
		public void run() {
			requestStop();
		}
	};

	//停止请求
	public final void requestStop () {
		// Prefers the holder's finishPlayback when one is present, and otherwise falls back to the
		// VIDEO_STOP substate.
		if (listener != null) {
			if (((VideoPlaybackState) listener).stateHolder.get() != null)
				((VideoPlaybackState) listener).stateHolder.get().finishPlayback(false, true);
			else
				((VideoPlaybackState) listener).changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP);
		}
	}

	public final void attachSurfaceListener() {
		// Every callback stores the latest texture in renderState so it outlives the view. The
		// available, size-changed and updated callbacks also try to attach the surface.
		TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureAvailable");

				VideoPlayer.this.renderState.surfaceTexture = surfaceTexture;
				attachSurface(VideoPlayer.this, VideoPlayer.this.renderState.surfaceTexture);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureDestroyed");

				VideoPlayer.this.renderState.surfaceTexture = surfaceTexture;
				// Returns false for any non-null texture. TextureView then does not release it,
				// which leaves it for restoreSurfaceTexture or RenderState.release.
				return (VideoPlayer.this.renderState.surfaceTexture == null);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				AppLogger.log(SessionManager.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureSizeChanged");

				VideoPlayer.this.renderState.surfaceTexture = surfaceTexture;
				attachSurface(VideoPlayer.this, VideoPlayer.this.renderState.surfaceTexture);
				fitLayout(layout, getVideoWidth(VideoPlayer.this), getVideoHeight(VideoPlayer.this), textureView);
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
				VideoPlayer.this.renderState.surfaceTexture = surfaceTexture;
				attachSurface(VideoPlayer.this, VideoPlayer.this.renderState.surfaceTexture);
				// The first frames may arrive before the video size is known. This retries the fit
				// on each frame until fitLayout succeeds once.
				if (!VideoPlayer.this.sizeApplied) {
					fitLayout(VideoPlayer.this.layout, getVideoWidth(VideoPlayer.this), getVideoHeight(VideoPlayer.this), textureView);
				}
			}
		};

		if (textureView != null)
			textureView.setSurfaceTextureListener(surfaceListener);
	}

	/**
	 * Scales the video to fit inside the layout while keeping its aspect ratio, then applies the
	 * size to each view on its own thread. Example: layout 1080x1920, video 1920x1080 gives scaleX
	 * 0.5625 and scaleY 1.78, so the scale is 0.5625 and the size is 1080x608. In Fill mode the
	 * size becomes 1080x1920.
	 */
	public final void fitLayout(MediaPlaybackFrameLayout layout, int width, int height, View... targetViews) {
		// A zero video size means the player is not prepared yet. Nothing is changed and
		// sizeApplied stays false, so later surface updates retry.
		if (layout != null && width != 0 && height != 0) {
			float scaleX;
			float scaleY;
			float scale;

			// Pinch zoom is enabled only while the player is in PLAYING.
			layout.setZoomEnabled(isPlaying());

			scaleX = ((float) layout.getWidth()) / ((float) width);
			scaleY = (float) layout.getHeight() / (float) height;
			scale = ((Float)((scaleX < scaleY) ? (Float)scaleX : (Float) scaleY)).floatValue();

			width = (int) ((width * scale) + 0.5f);
			height = (int) ((height * scale) + 0.5f);

			switch (scalingMode) {
				case IJKMPMovieScalingModeFill:
					width = layout.getWidth();
					height = layout.getHeight();

					break;

				default:
					break;
			}

			this.sizeApplied = true;

			for (int index = 0; index < targetViews.length; ++index) {
				final View targetView = targetViews[index];
				final int finalWidth = width;
				final int finalHeight = height;
				if (targetView != null) {
					targetView.post(new Runnable() {
						public void run() {
							ViewGroup.LayoutParams layoutParams;

							// Every target view must already be inside a parent that gave it
							// LayoutParams, or this posted task throws.
							if ((layoutParams = targetView.getLayoutParams()) == null)
								throw new AssertionError("LayoutParams on TextureView should not be null!");

							layoutParams.width = finalWidth;
							layoutParams.height = finalHeight;
							targetView.requestLayout();
						}
					});
				}
			}
		}
	}

	public boolean seekTo(long milliseconds) {
		boolean result;
		PlayerState[] states;

		// Returns false, without seeking, when there is no native player or when it is not in one
		// of the four seekable states.
		if (result = (mediaPlayer != null)) {
			states = new PlayerState[]{
					PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETE
			};
			if (result = EnumSet.of(states[0], states).contains(state))
				mediaPlayer.seekTo(milliseconds);
		}

		return result;
	}

	public boolean stopPlayback() {
		boolean stopped;
		boolean usesTask;
		boolean isMjpeg;

		// Returns false if already stopped. Otherwise the pending auto-stop is cancelled, the
		// MJPEG stream is stopped, and the views and native player are released. The final state
		// is STOPPED rather than RELEASED.
		if (stopped = (state != PlayerState.STOPPED)) {
			usesTask = usesTask();
			isMjpeg = isMjpeg();

			if (!usesTask)
				cancelPendingStop();
			if (isMjpeg)
				stopStream();
			release();

			state = PlayerState.STOPPED;
		}

		return stopped;
	}

	public final void cancelPendingStop() {
		mainHandler.removeCallbacks(stopRequest);
	}

	/**
	 * Cancels the capture timer, then drops the handler so the next startFrameCapture creates a
	 * new one.
	 */
	public final void stopFrameCapture() {
		if (timerRunning) {
			if (frameTimer != null) {
				frameTimer.cancel();
				frameTimer = null;
			}

			timerRunning = false;
		}
		if (updateHandler != null) {
			updateHandler.removeMessages(0);
			updateHandler = null;
		}
	}

	/**
	 * Fisheye only. After a 100 ms delay it starts a Timer that fires every 100 ms on the timer's
	 * own thread. Each tick copies the TextureView into renderState.bitmap, converts it to RGBA
	 * and posts a RenderTask to the GL view. timerRunning keeps a second timer from starting.
	 */
	public final void startFrameCapture() {
		FisheyeSource source;

		if ((source = getFisheyeSource()) != null) {
			updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() {
				public void run() {
					if (!timerRunning) {
						if (frameTimer == null) {
							frameTimer = new Timer();
							frameTimer.scheduleAtFixedRate(new TimerTask() {
								public void run() {
									TextureView textureView;
									int textureWidth;
									int textureHeight;
									int videoWidth;
									int videoHeight;
									//尺寸取4的倍数
									int renderDivider = 4;
									float scale;
									int scaledWidth;
									int scaledHeight;
									int bitmapWidth;
									int bitmapHeight;
									VideoRenderedImageData imageData;
									DemoGLSurfaceView glView;

									if ((textureView = VideoPlayer.this.textureView) != null && renderState.surfaceTexture != null) {
										try {
											// The capture bitmap is sized once, from the first
											// frame after each release of renderState. Example:
											// texture width 1080 and video 1920x1080 give scale
											// 0.5625 and 1080x607. Integer division by 4 turns 607
											// into 604, so the bitmap is 1080x604.
											if (renderState.bitmap == null) {
												textureWidth = textureView.getWidth();
												textureHeight = textureView.getHeight();
												videoWidth = getVideoWidth(VideoPlayer.this);
												videoHeight = getVideoHeight(VideoPlayer.this);
												if (videoWidth > videoHeight) {
													scale = textureWidth / (float) videoWidth;
													scaledWidth = (int) (videoWidth * scale);
													scaledHeight = (int) (videoHeight * scale);
												}
												else {
													scale = textureHeight / (float) videoHeight;
													scaledHeight = (int) (videoHeight * scale);
													scaledWidth = (int) (videoWidth * scale);
												}

												bitmapWidth = Math.round(scaledWidth / renderDivider) * renderDivider;
												bitmapHeight = Math.round(scaledHeight / renderDivider) * renderDivider;
												// A zero size, for example before the video size is
												// known, skips creation, so the next tick tries
												// again.
												if (bitmapWidth > 0 && bitmapHeight > 0) {
													renderState.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
												}
											}

											if (renderState.bitmap != null && textureView.isAvailable()) {
												// Copies the current frame into the existing bitmap,
												// so no new bitmap is allocated on each tick.
												textureView.getBitmap(renderState.bitmap);
												imageData = new VideoRenderedImageData();
												imageData.width = renderState.bitmap.getWidth();
												imageData.height = renderState.bitmap.getHeight();
												imageData.data = convertToRgba(renderState.bitmap);
												imageData.dataSize = imageData.data.length;
												// The RGBA layout produced by convertToRgba is sent
												// as type 1. The sizes are rounded down to multiples
												// of 4 again, which leaves them unchanged because
												// the bitmap was created that way.
												imageData.type = 1;
												imageData.width = Math.round(imageData.width / renderDivider) * renderDivider;
												imageData.height = Math.round(imageData.height / renderDivider) * renderDivider;
												if ((glView = VideoPlayer.this.glView) != null)
													glView.post(new RenderTask(VideoPlayer.this, imageData));
											}
										}
										catch (Exception ex) {
											AppLogger.logError(SessionManager.instance.context, "FFmpegMediaPlayer", ex.getMessage());
										}
									}
								}
							}, 0L, 100L);
						}

						timerRunning = true;
					}

					updateHandler = null;
				}
			}, 100L);
		}
	}

	/**
	 * 准备完成回调
	 */
	public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		// The outcome depends on two flags. With stopOnPrepare, playback stops, and release runs
		// again only if releasePending was also set. With only releasePending, the player is
		// released. Otherwise non-fisheye sources enter PLAYING and the native player starts,
		// while fisheye waits for onFirstFrameRendered.
		public void onPrepared(IMediaPlayer player) {
			state = PlayerState.PREPARED;
			if (stopOnPrepare) {
				stopOnPrepare = false;

				stopPlayback();
				if (releasePending)
					releasePending = false;
				else
					return;
			}
			else if (releasePending) {
				releasePending = false;
			}
			else {
				if (getFisheyeSource() == null)
					if (selfRef.get() != null)
						selfRef.get().startPlayback();
				if (mediaPlayer != null)
					mediaPlayer.start();

				return;
			}
			release();
		}
	};

	public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		// At the end of media, cache-mode playback ends through the listener. Task-mode playback
		// relies on the MjpegTask's SUCCESS result instead.
		public void onCompletion(IMediaPlayer player) {
			VideoPlayer.this.state = PlayerState.PLAYBACK_COMPLETE;
			if (selfRef.get() != null) {
				if (!selfRef.get().usesTask())
					selfRef.get().requestStop();
			}
		}
	};

	public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
		// The buffering percent is forwarded as the position-change value.
		public void onBufferingUpdate(IMediaPlayer player, int percent) {
			PlaybackListener listener;

			if (selfRef.get() != null) {
				if ((listener = selfRef.get().listener) != null)
					((VideoPlaybackState) listener).onPositionChanged(percent);
			}
		}
	};

	public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		// Any error sets ERROR. Code -1002 asks the listener for a plain retry, and every other
		// code passes stream-error text to retryOrShowError.
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			PlaybackListener listener;
			PlayerState state = PlayerState.ERROR;

			VideoPlayer.this.state = state;
			if (selfRef.get() != null) {
				if ((listener = selfRef.get().listener) != null) {
					if (what == -1002)
						((VideoPlaybackState) listener).retryPlayback();
					else {
						HashMap<String, Object> errorInfo = new HashMap<String, Object>();
						Context context = SessionManager.instance.context;

						if (context != null) {
							errorInfo.put("Title", context.getResources().getString(StringResources.STREAM_ERROR));
							errorInfo.put("Description", SessionManager.instance.context.getResources().getString(StringResources.STREAM_ERROR));
						}

						((VideoPlaybackState) listener).retryOrShowError(errorInfo);
					}
				}
			}

			return false;
		}
	};

	/**
	 * 播放器信息的监听
	 */
	public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
		// Every info event is forwarded as a size change with its raw what and extra values.
		public boolean onInfo(IMediaPlayer player, int what, int extra) {
			PlaybackListener listener;

			if (selfRef.get() != null) {
				if ((listener = selfRef.get().listener) != null)
					((VideoPlaybackState) listener).onSizeChanged(what, extra);
			}

			return false;
		}
	};

	/**
	 * Detaches the views first, then drops the listener so no further notifications are sent. The
	 * player is reset and its callbacks cleared before the native release, so a late event cannot
	 * reach this object.
	 */
	public final void release() {
		attachLayout(null);

		listener = null;

		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnPreparedListener(null);
			state = PlayerState.RELEASED;

			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	//GL视图上连续未渲染的帧数（FrameCounterTask 满 5 次后重试）
	public int missedFrameCount = 0;
	//GL视图是否已渲染过第一帧
	public boolean hasRendered = false;
	//GL视图上的单击与布局上的单击一样，切换控件的显示
	public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		// A tap on the GL view toggles the layout's controls, and returning true consumes the tap.
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (layout != null) {
				if (layout.controlsVisible) layout.hideControls(); else layout.showControls();
			}
			return true;
		}
	};

	/**
	 * Fisheye playback does not enter the playing state on prepare; the first frame drawn in the
	 * GL view does.
	 */
	public void onFirstFrameRendered() {
		if (state != PlayerState.PLAYING)
			startPlayback();
	}

	public void resumeRendering() {
		startFrameCapture();
	}

	public void suspendRendering() {
		stopFrameCapture();
	}

	public final Activity getActivity() {
		// Null when no layout is bound. Otherwise this assumes the layout's context is an
		// Activity.
		return ((layout != null && layout != null) ? (Activity) layout.getContext() : null);
	}
}
