/*
 * Drives the video part of the timeline screen as a set of states that the controller switches
 * between: start, loading (snapshots for live, a dialog for recordings), playing and stop.
 * StartState builds a stream URL and a player source and hands them to the controller. The loading
 * states keep the thumbnail, spinner and title in step while the player or an edge-storage lookup
 * is pending. StopState releases the player and then either shows an error dialog or schedules
 * another start. Views and the camera come from a weakly held listener that may be gone, so most
 * steps check it first, and the controller's batchIndex counts retries across states until it
 * reaches 15.
 */
package app.playback.timeline;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.add.Camera2;
import app.camera.add.CameraSettings;
import app.camera.snapshot.SnapshotManager;
import app.camera.session.SessionManager;
import app.log.AppLogger;
import app.image.ImageCache;
import app.net.ResultCode;
import app.playback.player.VideoPlayer.FisheyeSource;
import app.playback.player.VideoPlayer.IjkSource;
import app.playback.player.VideoPlayer.MediaSource;
import app.playback.player.VideoPlayer.MjpegSource;
import app.playback.player.VideoPlayer;
import app.recording.MediaCache2;
import app.text.UrlUtils;
import app.timeline.dialog.TimelinePlaybackController;
import app.ids.StringResources;
import app.ref.AppUtils;
import app.ref.WeakRef;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import java.util.HashMap;

/**
 * Base of every video state. It listens both to the player and to the media cache, so each
 * subclass can receive playback callbacks and edge-storage results, and it owns the delayed tasks
 * that notifyStart and stop cancel.
 */
public class VideoPlaybackState extends TimelineStateBase implements VideoPlayer.PlaybackListener, MediaCache2.MediaCacheListener {

	/**
	 * Private, so only the nested state classes below can be built on it.
	 */
	private VideoPlaybackState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
		super(stage, navigator, stateHolder, params);
	}

	public void onPositionChanged(int position) {

	}

	public void onSizeChanged(int width, int height) {

	}

	/**
	 * Routes to the stop state with an error dialog. Caller params that carry retryPlayingMedia
	 * pass through untouched, so StopState retries without a dialog. Otherwise any missing title,
	 * description or timed flag gets the stream-error label (used for both text fields) and a
	 * timed dialog. If building or switching throws, it falls back to a plain change to the stop
	 * state with no params.
	 */
	public final void showStreamError(HashMap<String, Object> params) {
		try {
			if (params != null) {
				if (!params.containsKey("retryPlayingMedia")) {
					if (!params.containsKey("DATA_KEY_ALERT_DLG_TITLE"))
						params.put("DATA_KEY_ALERT_DLG_TITLE", navigator.getLabel(StringResources.STREAM_ERROR));
					if (!params.containsKey("DATA_KEY_ALERT_DLG_DESCRIPTION"))
						params.put("DATA_KEY_ALERT_DLG_DESCRIPTION", navigator.getLabel(StringResources.STREAM_ERROR));
					if (!params.containsKey("DATA_KEY_ALERT_DLG_TIMED"))
						params.put("DATA_KEY_ALERT_DLG_TIMED", true);
				}
			}
			else {
				params = new HashMap<String, Object>();
				params.put("DATA_KEY_ALERT_DLG_TITLE", navigator.getLabel(StringResources.STREAM_ERROR));
				params.put("DATA_KEY_ALERT_DLG_DESCRIPTION", navigator.getLabel(StringResources.STREAM_ERROR));
				params.put("DATA_KEY_ALERT_DLG_TIMED", true);
			}

			// This switch goes through the controller with params, unlike the fallback below,
			// which carries none.
			navigator.switchState(SubstateKind.TIMELINESTATE_VIDEO_STOP, params);
		}
		catch (Exception e) {
			changeState(SubstateKind.TIMELINESTATE_VIDEO_STOP);
		}
	}

	/**
	 * Handles the media cache's answer for an edge-storage recording, but only when it names the
	 * current playlist item's media id and that media's type is TRUE. A SUCCESS code with success
	 * true stores the download URL and builds the playback URL. A SUCCESS code with success false
	 * schedules a hide. Any other code marks the media not ready and shows the stream error.
	 */
	@Override
	public void onFailureDetailed(String playlistId, String hostname, String token, String downloadUrl, Boolean success, ResultCode resultCode) {
		if (resultCode == ResultCode.SUCCESS) {
			if (navigator.mediaState.playlistItem != null &&
					navigator.mediaState.playlistItem.media.mediaId.equals(playlistId) &&
					Boolean.TRUE.equals(navigator.mediaState.playlistItem.media.type)) {
				if (success) {
					navigator.mediaState.playlistItem.media.edgeStorageDownloadUrl = downloadUrl;
					// The playback URL template receives the hostname, this device's id and the
					// token, in that order.
					navigator.mediaState.playlistItem.media.edgeStoragePlaybackUrl = String.format(navigator.getLabel(StringResources.api_url_edge_storage_playback), hostname, AppLogger.getDeviceId(SessionManager.instance.context), token);
					navigator.mediaState.playlistItem.media.edgeStorageMediaReady = true;
					// Without a pending seek, the state machine restarts at the stored index as a
					// recording (isLive false); with one, the ready media is downloaded instead.
					// Either way the pending flag is cleared afterwards.
					if (!navigator.pendingSeek) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("PlaybackPosition", navigator.mediaState.playlistItem.index);
						params.put("isLive", false);
						navigator.switchState(SubstateKind.TIMELINESTATE_VIDEO_START, params);
					}
					else
						navigator.downloadMedia(navigator.mediaState.playlistItem.media.edgeStorageDownloadUrl, navigator.mediaState.playlistItem.media.name);
					navigator.pendingSeek = false;
				}
				else {
					// After 2000 ms, ThumbnailDismiss runs cancelPendingHide, which unregisters
					// this state from the cache and clears these two fields.
					dismissHandler = new Handler();
					dismissTask = new ThumbnailDismiss(this);
					dismissHandler.postDelayed(dismissTask, 2000);
				}

				// In both branches, readiness ends up equal to success.
				if (navigator.mediaState.playlistItem != null)
					navigator.mediaState.playlistItem.media.edgeStorageMediaReady = success;
			}
		}
		else {
			if (navigator.mediaState.playlistItem != null)
				navigator.mediaState.playlistItem.media.edgeStorageMediaReady = false;
			navigator.pendingSeek = false;
			showStreamError(null);
		}
	}

	@Override
	public void onFailure(String url, String orig, ResultCode code) {

	}

	/**
	 * Below 15 attempts it goes through retryPlayback, which asks StopState to try again. At 15 or
	 * more, the caller's params go straight to the error dialog.
	 */
	public void retryOrShowError(HashMap<String, Object> params) {
		boolean retryAttempts = (navigator.batchIndex < 15);
		if (retryAttempts) {
			retryPlayback();
		}
		else
			showStreamError(params);
	}

	/**
	 * Entering or leaving any video state drops this state's cache registration and any pending
	 * dismiss.
	 */
	@Override
	public void notifyStart() {
		super.notifyStart();
		cancelPendingHide();
	}

	@Override
	public void stop() {
		super.stop();
		cancelPendingHide();
	}

	/**
	 * Set by onFailureDetailed when an edge lookup fails; cancelled and nulled by
	 * cancelPendingHide.
	 */
	public Handler dismissHandler;
	public Runnable dismissTask;

	/**
	 * The delayed cache unregistration posted by cancelPendingHide; its runnable nulls both fields
	 * when it runs.
	 */
	public Handler cleanupHandler;
	public Runnable cleanupTask;

	public void stopVideo() {
		changeState(SubstateKind.TIMELINESTATE_VIDEO_STOP);
	}

	/**
	 * First state after a play request. It chooses live or recorded playback from
	 * navigator.playing, starts the player when a URL is known, and then moves to a loading or
	 * stop state.
	 */
	public static class StartState extends VideoPlaybackState {

		public StartState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
			super(stage, navigator, stateHolder, params);
		}

		@Override
		public String getStateName() {
			return "TIMELINESTATE_VIDEO_START";
		}

		/**
		 * Builds the player source for a URL, or returns null when there is no listener, no
		 * playback layout or no controller. access true means live, where the camera's MJPEG
		 * setting decides the player; for a recording the player is MJPEG whenever the media type
		 * is not TRUE. A non-MJPEG source becomes a fisheye source only when fisheye data is found
		 * and the listener supports it; otherwise it is a plain Ijk source.
		 */
		public MediaSource buildMediaRequest(String url, int position, Camera2 device, boolean access) {
			boolean isEmbedded = false;

			// Media on SD card or network share counts as embedded only when the camera has that
			// storage enabled; "Cloud" and unknown locations never do.
			if (stateHolder.get() != null && stateHolder.get().getCamera() != null && navigator != null && navigator.mediaState != null && navigator.mediaState.playlistItem != null && navigator.mediaState.playlistItem.media != null && navigator.mediaState.playlistItem.media.storage != null && !navigator.mediaState.playlistItem.media.storage.equals("Cloud")) {
				if ((navigator.mediaState.playlistItem.media.storage.equals(navigator.getLabel(StringResources.Storage_Location_sd_card)) && stateHolder.get().getCamera().settings.capabilities.sdEnabled) ||
						(navigator.mediaState.playlistItem.media.storage.equals(navigator.getLabel(StringResources.Storage_Location_network_share)) && stateHolder.get().getCamera().settings.capabilities.nasEnabled))
					isEmbedded = true;
			}

			// Embedded recordings always start at position 0, whatever the caller asked for.
			if (isEmbedded)
				position = 0;

			if (stateHolder.get() != null) {
				FrameLayout container = stateHolder.get().getPlaybackLayout();
				if (container != null && navigator != null) {
					// The source is sized to the container's current size, e.g. a 1080x607 layout
					// gives Rect(0, 0, 1080, 607).
					Rect targetRect = new Rect(0, 0, container.getWidth(), container.getHeight());

					boolean mjpeg = false;
					if (device != null && device.settings != null) {
						if (access)
							mjpeg = device.settings.isMjpeg();
						else if (navigator != null && navigator.mediaState != null && navigator.mediaState.playlistItem != null && navigator.mediaState.playlistItem.media != null)
							mjpeg = !Boolean.TRUE.equals(navigator.mediaState.playlistItem.media.type);
					}

					if (!mjpeg) {
						// Check fisheye
						String placementStr = null;
						// placement becomes non-null as soon as a fisheye object parses from the
						// capabilities, and that alone makes hasFisheye true below.
						Camera2.Placement placement = null;
						CameraSettings settings = device.settings;
						if (settings != null) {
							org.json.JSONObject capabilities = settings.getCapabilities();
							if (capabilities != null) {
								String fisheye = settings.getJsonValue(capabilities, SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye));

								if (fisheye != null) {
									org.json.JSONObject fisheyeObject = (org.json.JSONObject) AppUtils.INSTANCE.parseJson(fisheye);
									if (fisheyeObject != null) {
										boolean fisheyeSupported = Boolean.parseBoolean(settings.getJsonValue(fisheyeObject, SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_supported)));
										String rpl = settings.getJsonValue(fisheyeObject, SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_rpl));

										// The location defaults to GROUND and is replaced only
										// when the camera position setting matches the wall,
										// ceiling or ground label, ignoring case.
										placement = new Camera2.Placement();
										placement.label = rpl;
										placement.location = Camera2.MountLocation.GROUND;
										placementStr = settings.getValue(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_camera_position));
										if (placementStr != null) {
											if (placementStr.equalsIgnoreCase(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_camera_position_wall)))
												placement.location = Camera2.MountLocation.WALL;
											else if (placementStr.equalsIgnoreCase(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_camera_position_ceiling)))
												placement.location = Camera2.MountLocation.CEILING;
											else if (placementStr.equalsIgnoreCase(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities_fish_eye_camera_position_ground)))
												placement.location = Camera2.MountLocation.GROUND;
										}
									}
								}
							}
						}

						boolean hasFisheye = placement != null;

						if (hasFisheye && stateHolder.get().supportsFisheye()) {
							// The fisheye view receives the rpl label and the mount location as
							// its enum ordinal.
							final HashMap<String, Object> extraData = new HashMap<String, Object>();
							extraData.put(DemoGLSurfaceView.rplKey, placement.label);
							extraData.put(DemoGLSurfaceView.cameraPositionKey, placement.location.ordinal());

							return new FisheyeSource(targetRect,
									extraData,
									navigator.playing,
									url,
									position);
						}
						else {
							return new IjkSource(targetRect,
									null,
									navigator.playing,
									url,
									position);
						}
					}
					else {
						// MJPEG sources also carry the camera and, when a playlist item exists,
						// its media id.
						String media = null;
						if (navigator != null && navigator.mediaState != null && navigator.mediaState.playlistItem != null && navigator.mediaState.playlistItem.media != null)
							media = navigator.mediaState.playlistItem.media.mediaId;

						return new MjpegSource(targetRect,
								null,
								navigator.playing,
								url,
								stateHolder.get().getCamera(),
								null,
								media);
					}
				}
			}
			return null;
		}

		/**
		 * Does nothing without a listener. This state is passed as the player's callback target.
		 */
		public void startRequest(MediaSource request) {
			if (stateHolder.get() != null)
				navigator.startPlayer(request, this, stateHolder.get().getPlaybackLayout(), stateHolder.get().getScalingMode());
		}

		/**
		 * Reads PlaybackPosition (default 0) and isLive from the state params, then either starts
		 * live playback or resolves a recording URL. It ends with exactly one controller switch.
		 */
		@Override
		public void notifyFinish() {
			super.notifyFinish();

			int position = 0;
			// The cast needs an Integer; the starts shown in this file put playlistItem.index
			// here.
			if (params.containsKey("PlaybackPosition"))
				position = (Integer) params.get("PlaybackPosition");

			if (params.containsKey("isLive")) {
				if (stateHolder.get() != null)
					navigator.setSelectedState((Boolean) params.get("isLive"), stateHolder.get() != null ? stateHolder.get().getProgressView() : null);
			}

			StateTransition transition = null;

			// Live path: a missing listener or camera leaves transition null, which becomes the
			// stop state below.
			if (navigator.playing) {
				if (stateHolder.get() != null) {
					Camera2 device = stateHolder.get().getCamera();
					if (device != null) {
						User user = SessionManager.instance.user.getUser();
						String streamHostname = device.settings.getLiveHostname();
						String url;

						if (device.settings.isMjpeg())
							url = String.format(navigator.getLabel(StringResources.api_url_play_mjpeg), streamHostname);
						else {
							String streamPath;

							boolean continuous = false;
							// Any record mode string that contains CONTINUOUS picks the
							// continuous-recording stream descriptor; a missing mode picks the
							// normal one.
							String mode = (String) device.settings.values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_record_mode));
							if (mode != null) {
								String authoritativeMode = "CONTINUOUS";
								if (mode.contains(authoritativeMode))
									continuous = true;
							}

							if (continuous)
								streamPath = user.crLiveStreamDescriptorForCameraType(device.settings.getType());
							else
								streamPath = user.liveStreamDescriptorForCameraType(device.settings.getType());

							String device_id_encoded = AppLogger.getDeviceId(SessionManager.instance.context);
							String hash_string = device.settings.getHash();
							String actionStr = "action=PLAY";
							// For example, host "h", path "p", device id "d" and hash "x" give
							// "h/p/_definst_/d/x?action=PLAY".
							url = streamHostname + "/" + streamPath + "/_definst_/" + device_id_encoded + "/" + hash_string + "?" + actionStr;
						}

						// Live streams always start at position 0 with access true, so the
						// camera's own MJPEG setting picks the player.
						MediaSource request = buildMediaRequest(url, 0, device, true);
						if (request != null)
							startRequest(request);

						// Goes to loadingState(), which is the snapshot loading state here because
						// navigator.playing is true.
						transition = new StateTransition(loadingState(), null);
					}
				}

				if (transition == null)
					transition = new StateTransition(SubstateKind.TIMELINESTATE_VIDEO_STOP, null);
			}
			else {
				// Recording path: the default is loadingState(), which is the dialog loading state
				// because navigator.playing is false. The branches below may change it to stop.
				transition = new StateTransition(loadingState(), null);

				navigator.pendingSeek = false;
				if (stateHolder.get() != null) {
					boolean refresh = false;
					Camera2 device = stateHolder.get().getCamera();
					MediaCache2 cache = stateHolder.get().getMediaCache();
					if (device != null && cache != null) {
						if (navigator.mediaState.playlistItem != null && navigator.mediaState.playlistItem.media != null) {
							// The requested position is written back into the playlist item, so
							// RetryRunnable and onFailureDetailed restart from it.
							navigator.mediaState.playlistItem.index = position;
							String url = null;
							if (Boolean.TRUE.equals(navigator.mediaState.playlistItem.media.type)) {
								// Non-Cloud media plays only from SD card or network share storage
								// that the camera has enabled. Cloud media instead gets an HLS URL
								// that concatThreeUrl joins from three parts: the camera id,
								// recordings/_definst_, camera hash and device id prefix; the
								// media name; and /playlist.m3u8.
								if (navigator.mediaState.playlistItem.media.storage != null && !navigator.mediaState.playlistItem.media.storage.equals("Cloud")) {
									if ((navigator.mediaState.playlistItem.media.storage.equals(navigator.getLabel(StringResources.Storage_Location_sd_card)) && device.settings.capabilities.sdEnabled) ||
											(navigator.mediaState.playlistItem.media.storage.equals(navigator.getLabel(StringResources.Storage_Location_network_share)) && device.settings.capabilities.nasEnabled)) {
										// A ready edge URL plays at once. Otherwise refresh is
										// set, the cache is asked for the media, and the dialog
										// loading state waits for onFailureDetailed, which
										// restarts this state when the URL arrives.
										if (navigator.mediaState.playlistItem.media.edgeStorageMediaReady && navigator.mediaState.playlistItem.media.edgeStoragePlaybackUrl != null)
											url = navigator.mediaState.playlistItem.media.edgeStoragePlaybackUrl;
										else {
											refresh = true;

											if (navigator.mediaState.playlistItem.media.usesTimelineStart)
												navigator.mediaState.playlistItem.media.startDate = navigator.lastUpdate;

											// The answer reaches onFailureDetailed on the loading
											// state, which registers itself as a cache listener in
											// LoadingState.notifyFinish.
											cache.loadThumbnail(navigator.mediaState.playlistItem.media, navigator.mediaState.playlistItem.index, device);
										}
									}
								}
								else
									url = UrlUtils.concatThreeUrl(new StringBuilder().append(cache.cameraId).append("/recordings/_definst_/").append(navigator.mediaState.playlistItem.media.cameraHash).append("/").append(AppLogger.getDeviceId(SessionManager.instance.context)).append("/"), navigator.mediaState.playlistItem.media.name, "/playlist.m3u8");

								// A null URL with refresh set just waits in the loading state.
								// Without refresh, the media sits on storage this camera cannot
								// serve, so the stop state gets an untimed not-supported dialog.
								if (url == null) {
									if (!refresh) {
										final HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("DATA_KEY_ALERT_DLG_TITLE", navigator.getLabel(StringResources.Storage_Playback_not_supported_title));
										params.put("DATA_KEY_ALERT_DLG_DESCRIPTION", navigator.getLabel(StringResources.Storage_Playback_not_supported_message));
										params.put("DATA_KEY_ALERT_DLG_TIMED", false);
										transition.stage = SubstateKind.TIMELINESTATE_VIDEO_STOP;
										transition.params = params;
									}
								}
								else {
									// pendingRefresh is raised before the player is started.
									navigator.pendingRefresh = true;
									MediaSource request = buildMediaRequest(url, position, device, false);
									startRequest(request);
								}
							}
							else {
								// Media whose type is not TRUE reaches here with url still null.
								// buildMediaRequest then picks an MJPEG source that carries the
								// camera and media id.
								navigator.pendingRefresh = true;
								MediaSource request = buildMediaRequest(url, position, device, false);
								startRequest(request);
							}
						}
						else
							transition.stage = SubstateKind.TIMELINESTATE_VIDEO_STOP;
					}
				}
			}

			// The switch happens after the player start above, so the next state begins with the
			// request already issued.
			navigator.switchState(transition.stage, transition.params);
		}

		/**
		 * Live playback shows snapshots while loading; recordings show the loading dialog.
		 */
		public final SubstateKind loadingState() {
			return navigator.playing ? SubstateKind.TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS : SubstateKind.TIMELINESTATE_VIDEO_LOADING_DIALOG;
		}
	}

	/**
	 * Common base of both loading states. Entering it registers the state with the media cache, so
	 * edge results reach onFailureDetailed.
	 */
	public static class LoadingState extends VideoPlaybackState {

		public LoadingState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
			super(stage, navigator, stateHolder, params);
		}

		/**
		 * Loading state for live playback. It shows the camera's best cached image, asks
		 * SnapshotManager for a fresh one, and swaps it in as entries load.
		 */
		public static class SnapshotLoadingState extends LoadingState implements SnapshotManager.SnapshotListener {

			public SnapshotLoadingState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
				super(stage, navigator, stateHolder, params);
			}

			@Override
			public String getStateName() {
				return "TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS";
			}

			/**
			 * With a null view nothing is fetched and the callback is never called.
			 */
			public final void loadSnapshot(ImageView thumbView, Uri url, ImageCache.ImageCallback callback) {
				if (thumbView != null)
					ImageCache.instance.fetchInto(url, thumbView, 0, 0, callback);
			}

			/**
			 * Only entries with a key and a buildable URI are shown. The work is posted to the
			 * thumbnail view, so ThumbnailRunnable runs on that view's thread.
			 */
			@Override
			public void onBitmapLoaded(final SnapshotManager.SnapshotEntry entry, Bitmap result) {
				if (entry != null && entry.key != null && entry.buildUri() != null) {
					if (stateHolder.get() != null) {
						final ImageView thumbView = stateHolder.get().getThumbnailView();
						final View progressView = stateHolder.get().getLoadingView();

						if (thumbView != null)
							thumbView.post(new ThumbnailRunnable(this, thumbView, entry, progressView));
					}
				}
			}

			@Override
			public void notifyFinish() {
				super.notifyFinish();

				if (stateHolder.get() != null) {
					final TextView titleView = stateHolder.get().getTitleView();
					final ImageView thumbnailView = stateHolder.get().getThumbnailView();
					final View progressView = stateHolder.get().getLoadingView();
					Camera2 device = stateHolder.get().getCamera();
					if (device != null) {
						navigator.setText(navigator.getLabel(StringResources.label_loading), titleView, stateHolder.get().getCamera().getHash());
						// Shows the cached full-size image at once if there is one; otherwise it
						// hides the image and shows the spinner until a snapshot arrives.
						Bitmap thumbnail = device.loadBitmap(SnapshotManager.ImageSize.MAX_RESOLUTION);
						navigator.setBitmap(thumbnail, thumbnailView, stateHolder.get().getCamera().getHash());
						if (thumbnail == null) {
							navigator.setImageVisible(false, thumbnailView, stateHolder.get().getCamera().getHash());
							navigator.setVisible(true, progressView, stateHolder.get().getCamera().getHash());
						}
						else {
							navigator.setImageVisible(true, thumbnailView, stateHolder.get().getCamera().getHash());
							navigator.setVisible(false, progressView, stateHolder.get().getCamera().getHash());
						}

						// Guarded so that re-entering this state never registers it twice.
						if (!SnapshotManager.instance.listeners.contains(this))
							SnapshotManager.instance.listeners.add(this);

						// Schedules a fresh full-resolution snapshot for this camera; results come
						// back through onBitmapLoaded and onEntryUpdated.
						SnapshotManager.instance.schedule(device.settings.getHash(), device.getPath(SnapshotManager.ImageSize.MAX_RESOLUTION), null, null, null);
					}
				}
			}

			/**
			 * Unregisters this listener and calls removeAll(false), so snapshots that arrive later
			 * no longer reach this state.
			 */
			@Override
			public void notifyStart() {
				super.notifyStart();
				SnapshotManager.instance.listeners.remove(this);
				SnapshotManager.instance.removeAll(false);
			}

			@Override
			public void stop() {
				super.stop();
				SnapshotManager.instance.listeners.remove(this);
				SnapshotManager.instance.removeAll(false);
			}

			/**
			 * An updated entry hides the image, asks the camera to play its thumbnail size, and
			 * shows the loading text and spinner again.
			 */
			@Override
			public void onEntryUpdated(SnapshotManager.SnapshotEntry entry) {
				if (stateHolder.get() != null) {
					final ImageView thumbnailView = stateHolder.get().getThumbnailView();
					navigator.setImageVisible(false, thumbnailView, stateHolder.get().getCamera().getHash());
					Camera2 device = stateHolder.get().getCamera();
					if (device != null)
						device.play(SnapshotManager.ImageSize.THUMBNAIL);

					navigator.setText(navigator.getLabel(StringResources.label_loading), stateHolder.get().getTitleView(), stateHolder.get().getCamera().getHash());
					navigator.setVisible(true, stateHolder.get().getLoadingView(), stateHolder.get().getCamera().getHash());
				}
			}
		}

		/**
		 * Registration is guarded against duplicates. cancelPendingHide removes it 100 ms after a
		 * later notifyStart or stop.
		 */
		@Override
		public void notifyFinish() {
			super.notifyFinish();
			MediaCache2 cache = requestCache();
			if (!cache.cacheListeners.contains(this))
				cache.cacheListeners.add(this);
		}

		/**
		 * Loading state for recordings. It shows the loading text and spinner over a hidden
		 * thumbnail, and stop hides the spinner again.
		 */
		public static class DialogLoadingState extends LoadingState {

			public DialogLoadingState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
				super(stage, navigator, stateHolder, params);
			}

			@Override
			public String getStateName() {
				return "TIMELINESTATE_VIDEO_LOADING_DIALOG";
			}

			@Override
			public void notifyFinish() {
				super.notifyFinish();
				if (stateHolder.get() != null) {
					TextView titleView = stateHolder.get().getTitleView();
					View progressView = stateHolder.get().getLoadingView();
					ImageView thumbnailView = stateHolder.get().getThumbnailView();
					navigator.setText(navigator.getLabel(StringResources.label_loading), titleView, stateHolder.get().getCamera().getHash());
					navigator.setVisible(true, progressView, stateHolder.get().getCamera().getHash());
					navigator.setImageVisible(false, thumbnailView, stateHolder.get().getCamera().getHash());
				}
			}

			@Override
			public void stop() {
				super.stop();
				if (stateHolder.get() != null) {
					final View progressView = stateHolder.get().getLoadingView();
					navigator.setVisible(false, progressView, stateHolder.get().getCamera().getHash());
				}
			}
		}
	}

	/**
	 * Entered once the player runs. It clears the retry counter, hides the spinner and, after 750
	 * ms, hides the thumbnail image.
	 */
	public static class PlayingState extends VideoPlaybackState {

		public PlayingState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
			super(stage, navigator, stateHolder, params);
		}

		@Override
		public String getStateName() {
			return "TIMELINESTATE_VIDEO_PLAYING";
		}

		@Override
		public void notifyFinish() {
			super.notifyFinish();
			// Reaching playback resets the retry count, so a later failure gets the full 15
			// attempts again.
			navigator.batchIndex = 0;
			if (stateHolder.get() != null) {
				View loadingView = stateHolder.get().getLoadingView();
				navigator.setVisible(false, loadingView, stateHolder.get().getCamera().getHash());
				// The delayed hide is cancelled by notifyStart or stop if either comes before it
				// fires.
				thumbRetryHandler = new Handler();
				thumbRetryTask = new Runnable() {
					public void run() {
						if (navigator != null) {
							if (stateHolder.get() != null) {
								ImageView thumbnailView = stateHolder.get().getThumbnailView();
								navigator.setImageVisible(false, thumbnailView, stateHolder.get().getCamera().getHash());
							}
						}
					}
				};

				thumbRetryHandler.postDelayed(thumbRetryTask, 750);
			}
		}

		public Handler thumbRetryHandler;
		public Runnable thumbRetryTask;

		@Override
		public void notifyStart() {
			super.notifyStart();
			if (thumbRetryHandler != null) {
				thumbRetryHandler.removeCallbacks(thumbRetryTask);
				thumbRetryHandler = null;
				thumbRetryTask = null;
			}
		}

		@Override
		public void stop() {
			super.stop();
			if (thumbRetryHandler != null) {
				thumbRetryHandler.removeCallbacks(thumbRetryTask);
				thumbRetryHandler = null;
				thumbRetryTask = null;
			}
		}
	}

	/**
	 * Final video state. It releases the player and shows any requested dialog, then either
	 * retries after 3 s or resets the views and hands over to TIMELINESTATE_NONE.
	 */
	public static class StopState extends VideoPlaybackState {

		public StopState(SubstateKind stage, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
			super(stage, navigator, stateHolder, params);
		}

		/**
		 * True only when the listener accepted the alert; it then keeps the spinner from being
		 * hidden below.
		 */
		public boolean dialogShown = false;
		public Handler retryHandler;
		public Runnable retryTask;

		@Override
		public String getStateName() {
			return "TIMELINESTATE_VIDEO_STOP";
		}

		@Override
		public void notifyFinish() {
			super.notifyFinish();
			navigator.release();

			String title = null, description = null;
			boolean timed = false;

			// The casts expect Strings for the title and description and a Boolean for the timed
			// flag.
			if (params != null && params.containsKey("DATA_KEY_ALERT_DLG_TITLE"))
				title = (String) params.get("DATA_KEY_ALERT_DLG_TITLE");

			if (params != null && params.containsKey("DATA_KEY_ALERT_DLG_DESCRIPTION"))
				description = (String) params.get("DATA_KEY_ALERT_DLG_DESCRIPTION");

			if (params != null && params.containsKey("DATA_KEY_ALERT_DLG_TIMED"))
				timed = (Boolean) params.get("DATA_KEY_ALERT_DLG_TIMED");

			// A dialog needs both texts. Retry params from retryPlayback carry neither, so retries
			// run with no dialog.
			if (title != null && description != null) {
				dialogShown = stateHolder.get() != null ? stateHolder.get().showAlertDialog(title, description, timed) : false;
			}

			boolean retryPlayback = false;
			if (params != null && params.containsKey("retryPlayingMedia"))
				retryPlayback = (Boolean) params.get("retryPlayingMedia");

			// Counts the attempt, drops any earlier pending retry so only one is queued, and
			// restarts the start state after 3000 ms. For example, batchIndex 14 becomes 15 here,
			// and the next retryOrShowError then shows the error instead.
			if (retryPlayback) {
				navigator.batchIndex++;
				cancelRetry();
				retryHandler = new Handler();
				retryTask = new RetryRunnable(this);
				retryHandler.postDelayed(retryTask, 3000);
			}
			else {
				// No retry: tidies this camera's views, resets the retry counter and leaves the
				// video states.
				if (stateHolder.get() != null) {
					if (navigator != null) {
						Camera2 device = stateHolder.get().getCamera();
						if (device != null) {
							MediaPlaybackFrameLayout container = stateHolder.get().getPlaybackLayout();
							final View progressView = stateHolder.get().getLoadingView();
							final View deviceProgressView = stateHolder.get().getProgressView();
							final ImageView imageView = stateHolder.get().getThumbnailView();

							if (container != null)
								container.hideControls();

							if (!dialogShown && progressView != null)
								navigator.setVisible(false, progressView, device.getHash());

							if (deviceProgressView != null)
								navigator.setSelectedState(false, deviceProgressView);

							if (imageView != null)
								navigator.setImageVisible(false, imageView, device.getHash());

							navigator.batchIndex = 0;
							changeState(SubstateKind.TIMELINESTATE_NONE);
						}
					}
				}
			}
		}

		@Override
		public void notifyStart() {
			super.notifyStart();
			cancelRetry();
		}

		@Override
		public void stop() {
			super.stop();
			cancelRetry();
		}

		/**
		 * Does nothing when no retry is pending. It is called before each new retry is posted and
		 * on every exit.
		 */
		public final void cancelRetry() {
			if (retryHandler != null) {
				retryHandler.removeCallbacks(retryTask);
				retryHandler = null;
				retryTask = null;
			}
		}
	}

	/**
	 * Below 15 attempts, the params carry retryPlayingMedia, which makes showStreamError skip the
	 * dialog defaults and StopState schedule a retry. At 15 or more, the empty map gets the
	 * default stream-error dialog.
	 */
	public void retryPlayback() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		boolean retry = (navigator.batchIndex < 15);
		if (retry)
			params.put("retryPlayingMedia", true);
		showStreamError(params);
	}

	/** The cache that the item requests of StartState (an edge recording's URL) report to: the screen's, else the session's. */
	public final MediaCache2 requestCache() {
		MediaCache2 cache = stateHolder.get() != null ? stateHolder.get().getMediaCache() : null;
		return cache != null ? cache : SessionManager.instance.analytics;
	}

	/**
	 * Called on entry to and exit from every video state. If this state is a cache listener, its
	 * removal is posted 100 ms later on a new Handler bound to the calling thread's looper, while
	 * any pending dismiss from onFailureDetailed is cancelled at once.
	 */
	public final void cancelPendingHide() {
		final MediaCache2 cache = requestCache();
		if (cache.cacheListeners.contains(this)) {
			cleanupHandler = new Handler();
			final VideoPlaybackState self = this;
			cleanupTask = new Runnable() {
				public void run() {
					if (cache.cacheListeners.contains(self))
						cache.cacheListeners.remove(self);
					cleanupHandler = null;
					cleanupTask = null;
				}
			};
			cleanupHandler.postDelayed(cleanupTask, 100);
		}

		if (dismissHandler != null) {
			dismissHandler.removeCallbacksAndMessages(null);
			dismissHandler = null;
			dismissTask = null;
		}
	}

	/**
	 * Pausing ends recorded playback with the stop state, while live playback goes to the camera
	 * pause-loading state.
	 */
	@Override
	public void notifyPause() {
		super.notifyPause();
		SubstateKind transition = SubstateKind.TIMELINESTATE_VIDEO_STOP;
		if (navigator.playing)
			transition = SubstateKind.TIMELINESTATE_CAMERA_LOADING_PAUSE;
		changeState(transition);
	}

	/**
	 * Posted by StopState. When it fires it clears the owner's retry handler and task, then
	 * starts playback again.
	 */
	protected static class RetryRunnable implements Runnable {

		/**
		 * The stop state whose retry fields this task clears and whose controller it restarts.
		 */
		private final VideoPlaybackState.StopState owner;

		private RetryRunnable(VideoPlaybackState.StopState owner) {
			this.owner = owner;
		}

		/**
		 * The restart carries the playlist item's index as PlaybackPosition when an item exists,
		 * so StartState resumes there; otherwise StartState uses 0.
		 */
		@Override
		public void run() {
			owner.cancelRetry();
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (owner.navigator.mediaState != null && owner.navigator.mediaState.playlistItem != null)
				params.put("PlaybackPosition", owner.navigator.mediaState.playlistItem.index);
			owner.navigator.switchState(SubstateKind.TIMELINESTATE_VIDEO_START, params);
		}
	}

	/**
	 * Posted by onFailureDetailed after a failed edge lookup. After 2000 ms it runs
	 * cancelPendingHide on its owner, which unregisters the owner from the media cache and clears
	 * the dismiss fields.
	 */
	protected static class ThumbnailDismiss implements Runnable {

		private final VideoPlaybackState owner;

		private ThumbnailDismiss(VideoPlaybackState owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.cancelPendingHide();
		}
	}
}
