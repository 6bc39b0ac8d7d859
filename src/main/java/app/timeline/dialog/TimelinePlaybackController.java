/*
 * Drives timeline playback for a host screen through a chain of state objects: switchState closes
 * the current state and builds the one for the requested kind, handing it this controller, the
 * weak host reference and a parameter map. pause, resume and stop2 then act on that current state.
 * The controller owns one VideoPlayer at a time, replaced through startPlayer, and a per-id cache
 * of view state (snapshot, label and two flags) that the setters write and the getters read back.
 * release tears down the player, cancels the camera model's pending tasks and stops the host, and
 * downloadMedia hands a media URL to the platform download manager.
 */
package app.timeline.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import java.util.Date;
import java.util.HashMap;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.session.SessionManager;
import app.log.AppLogger;
import app.ids.StringResources;
import app.playback.player.VideoPlayer;
import app.playback.timeline.TimelineStateBase;
import app.playback.timeline.TutorialState;
import app.recording.MediaCache2;
import app.ref.WeakRef;
import app.util.text.StringUtils;

public class TimelinePlaybackController
{
	// players
	public VideoPlayer player = null;
	/**
	 * Shared render state given to every player startPlayer creates; release clears its
	 * playlistItem, and downloadMedia reads that item's type.
	 */
	public VideoPlayer.RenderState mediaState = new VideoPlayer.RenderState();
	// state
	public boolean pendingSeek = false;
	public boolean pendingRefresh = false;
	/**
	 * Written by setSelectedState whenever the selected state changes.
	 */
	public boolean playing = false;
	public Date lastUpdate = new Date();
	// per-view state cache
	public HashMap<String, TutorialStep> viewStates;
	public int pageNumber = 0, batchIndex = 0;
	// internally referenced state objects
	public WeakRef<PlaybackListener> hostRef;
	/**
	 * Current state; null before the first switchState, after stop2, or when the requested kind
	 * has no case.
	 */
	public TimelineStateBase state; 
	
	/**
	 * Callbacks the states use to reach the host's views, media cache, camera, dialogs and
	 * lifecycle events; the controller reaches the host only through hostRef, so it never holds it
	 * strongly.
	 */
	public interface PlaybackListener
	{
		void onControlsChanged(boolean enabled, boolean autohide);
		MediaCache2 getMediaCache();
		Camera2 getCamera();
		boolean isMediaAvailable(String mediaType, String mediaFile, boolean showError);
		boolean isLoaded();
		View getLoadingView();
		View getOverlayView();
		ImageView getImageView();
		TextView getStatusText();
		MediaPlaybackFrameLayout getPlaybackLayout();
		VideoPlayer.ScalingMode getScalingMode();
		CameraModel getCameraModel();
		void stop();
		void onStateFinish(TimelineStateBase state, HashMap params);
		void onStateStart(TimelineStateBase state, HashMap params);
		void onStatePause(TimelineStateBase state, HashMap params);
		void onStateResume(TimelineStateBase state, HashMap params);
		void onStateStop(TimelineStateBase state, HashMap params);
		ImageView getThumbnailView();
		TextView getTitleView();
		View getProgressView();
		View getLiveBadge();
		void finishPlayback(boolean showError, boolean live);
		boolean supportsFisheye();
		boolean showAlertDialog(String title, String message, boolean timed);
		String getTitle();
		String getSubtitle();
	}
	
	/**
	 * This getter and the two below go through getItemState, so an unknown id gets a new entry and
	 * returns whatever a new TutorialStep holds rather than failing.
	 */
	public Bitmap getBitmap(String id)
	{
		return getItemState(id).snapshot;
	}
	
	public boolean isImageVisible(String id)
	{
		// Returns the cached flag that setImageVisible writes.
		return getItemState(id).cached;
	}
	
	public boolean isViewVisible(String id)
	{
		// Returns the loading flag that setVisible writes.
		return getItemState(id).loading;
	}
	
	/**
	 * A current state in START or PAUSE is moved to FINISH first; the new state then gets a
	 * non-null parameter map, and if its constructor left it in NONE or FINISH it is moved to
	 * START.
	 */
	public void switchState(TimelineStateBase.SubstateKind kind, HashMap params)
	{
		// finish previous state
		if (state != null)
		{
			if (state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_START || state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_PAUSE)
			{
				state.substate = TimelineStateBase.TimelineSubState.SUBSTATE_FINISH;
				AppLogger.log(state.logTag, StringUtils.newBuilder("TIMELINE FINISH:").append(state.getStateName()).toString());
				state.notifyStart();
			}
		}
		// create new state
		if (params == null)
		{
			// States always receive a map, so they can read and write it without a null check.
			params = new HashMap();
		}
		switch (kind)
		{
			case TIMELINESTATE_START:
				// launch the "start" substate
				state = new app.playback.timeline.StartState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_START:
				// launch the "camera start" substate
				state = new app.playback.timeline.CameraState.CameraStartState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_LOADING_DIALOG:
				// launch the "stream loading dialog" substate
				state = new app.playback.timeline.CameraState.CameraLoadingState.DialogState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS:
				// launch the "camera snapshot" substate
				state = new app.playback.timeline.CameraState.CameraLoadingState.SnapshotsState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_LOADING_SUCCESS:
				// launch the "camera success" substate
				state = new app.playback.timeline.CameraState.CameraLoadingState.CameraSuccessState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_LOADING_FAILURE:
				// launch the "camera failure" substate
				state = new app.playback.timeline.CameraState.CameraLoadingState.CameraFailureState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_CAMERA_LOADING_PAUSE:
				// launch the "camera pause" substate
				state = new app.playback.timeline.CameraState.CameraLoadingState.CameraPauseState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_VIDEO_START:
				// launch the "video start" substate
				state = new app.playback.timeline.VideoPlaybackState.StartState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_VIDEO_LOADING_DIALOG:
				// launch the "video loading dialog" substate
				state = new app.playback.timeline.VideoPlaybackState.LoadingState.DialogLoadingState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS:
				// launch the "video snapshot loading" substate
				state = new app.playback.timeline.VideoPlaybackState.LoadingState.SnapshotLoadingState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_VIDEO_PLAYING:
				// launch the "video play" substate
				state = new app.playback.timeline.VideoPlaybackState.PlayingState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_VIDEO_STOP:
				// launch the "video stop" substate
				state = new app.playback.timeline.VideoPlaybackState.StopState(kind, this, hostRef, params);
				break;
			case TIMELINESTATE_TUTORIAL:
				// launch the "tutorial" state
				state = new TutorialState(kind, this, hostRef, params);
				break;
			default:
				// With no state, pause, resume and stop2 do nothing until the next switchState.
				state = null;
		}
		// start new state
		if (state != null)
		{
			// A state whose constructor already set another substate keeps it and gets no start
			// logging or notification.
			if (state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_NONE || state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_FINISH)
			{
				state.substate = TimelineStateBase.TimelineSubState.SUBSTATE_START;
				AppLogger.log(state.logTag, StringUtils.newBuilder("TIMELINE START:").append(state.getStateName()).toString());
				state.notifyFinish();
			}
		}
	}
	
	public boolean isPlayerReady()
	{
		// False when no player exists.
		return (player != null ? player.isActive() : false);
	}
	
	/**
	 * Shows the bitmap and records it for id, so getBitmap returns it even when view is null.
	 */
	public void setBitmap(Bitmap bitmap, ImageView view, String id)
	{
		if (view != null)
		{
			view.setImageBitmap(bitmap);
		}
		getItemState(id).snapshot = bitmap;
	}
	
	/**
	 * Any existing player is released first, so only one exists at a time; a null source or
	 * listener only stops playback, which release relies on.
	 */
	public void startPlayer(VideoPlayer.MediaSource source, VideoPlayer.PlaybackListener recorder, MediaPlaybackFrameLayout layout, VideoPlayer.ScalingMode scale)
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		if (source != null && recorder != null)
		{
			// Every player gets the same mediaState object.
			player = new VideoPlayer(source, recorder, layout, mediaState, scale);
		}
	}
	
	/**
	 * mediaState.playlistItem must be set, since its video flag chooses the MIME type. The file goes to
	 * the public Downloads folder over Wi-Fi or mobile data, not while roaming.
	 */
	public void downloadMedia(String uri, String filename)
	{
		// The toast shows before the download manager is looked up, so it appears even if no
		// request is queued.
		Toast.makeText(SessionManager.instance.context, getLabel(StringResources.label_camera_media_downloading), Toast.LENGTH_SHORT).show();
		DownloadManager manager = (DownloadManager)SessionManager.instance.context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uris = Uri.parse(uri);
		DownloadManager.Request request = new DownloadManager.Request(uris);
		// Boolean.TRUE.equals makes a null type count as an image, e.g. a type of null or false
		// gives image/jpeg.
		request.setMimeType((Boolean.TRUE.equals(mediaState.playlistItem.media.type) ? "video/mp4" : "image/jpeg"));
		request.setDescription(getLabel(StringResources.label_camera_media_downloading_file));
		// With no download service the request is dropped without an error.
		if (manager != null)
		{
			// The file is saved under filename in Downloads, and the notification stays after
			// completion.
			manager.enqueue(request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
		}
	}
	/**
	 * The view-state cache starts empty and fills lazily through getItemState.
	 */
	public TimelinePlaybackController(PlaybackListener activity)
	{
		// keep a weak reference to the host
		hostRef = new WeakRef<PlaybackListener>(activity);
		viewStates = new HashMap<String, TutorialStep>();
	}
	
	/**
	 * Unlike resume and stop2, this doesn't change the substate itself; resume acts only on a
	 * state whose substate is PAUSE.
	 */
	public void pause()
	{
		if (state != null)
		{
			state.pause();
		}
	}
	
	/**
	 * Acts only when the host has a camera model: clears the playlist item, stops the player,
	 * cancels each pending task of the model, resets the layout's zoom and controls, then calls
	 * the host's stop.
	 */
	public void release()
	{
		if (hostRef != null)
		{
			CameraModel model = hostRef.get().getCameraModel();
			if (model != null)
			{
				MediaPlaybackFrameLayout layout = hostRef.get().getPlaybackLayout();
				// stop the current player
				mediaState.playlistItem = null;
				// A null source and listener make startPlayer release the old player without
				// creating a new one.
				startPlayer(null, null, layout, hostRef.get().getScalingMode());
				// cancel pending tasks
				if (model.secondaryTask != null)
				{
					// Each task field is cleared after cancel(true), so a second release skips it.
					model.secondaryTask.cancel(true);
					model.secondaryTask = null;
				}
				if (model.tertiaryTask != null)
				{
					model.tertiaryTask.cancel(true);
					model.tertiaryTask = null;
				}
				if (model.quaternaryTask != null)
				{
					model.quaternaryTask.cancel(true);
					model.quaternaryTask = null;
				}
				if (model.primaryTask != null)
				{
					model.primaryTask.cancel(true);
					model.primaryTask = null;
				}
				if (model.extraTask != null)
				{
					model.extraTask.cancel(true);
					model.extraTask = null;
				}
				if (model.lastTask != null)
				{
					model.lastTask.cancel(true);
					model.lastTask = null;
				}
				if (model.finalTask != null)
				{
					model.finalTask.cancel(true);
					model.finalTask = null;
				}
				if (model.nasTask != null)
				{
					model.nasTask.cancel(true);
					model.nasTask = null;
				}
				// reset the playback layout
				if (layout != null)
				{
					// Zoom is applied before being disabled, then the controls are redrawn to
					// match.
					layout.applyZoom();
					layout.setZoomEnabled(false);
					layout.refreshControls();
				}
				// stop the host
				hostRef.get().stop();
			}
		}
	}
	
	/**
	 * Resumes only a state in PAUSE, marking it RESUME and notifying it; any other substate is
	 * left alone.
	 */
	public void resume()
	{
		if (state != null)
		{
			if (state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_PAUSE)
			{
				state.substate = TimelineStateBase.TimelineSubState.SUBSTATE_RESUME;
				AppLogger.log(state.logTag, StringUtils.newBuilder("TIMELINE RESUME:").append(state.getStateName()).toString());
				state.notifyResume();
			}
		}
	}
	
	/**
	 * Both this and setVisible map false to GONE, so a hidden view takes no layout space; the flag
	 * is recorded for id even when view is null.
	 */
	public void setImageVisible(boolean visible, ImageView view, String id)
	{
		if (view != null)
		{
			view.setVisibility((visible ? View.VISIBLE : View.GONE));
		}
		getItemState(id).cached = visible;
	}
	
	/**
	 * Records label for id even when view is null.
	 */
	public void setText(String label, TextView view, String id)
	{
		if (view != null)
		{
			view.setText(label);
		}
		getItemState(id).label = label;
	}
	
	/**
	 * Shows the camera's title and subtitle in the given views, or in the host screen's action bar
	 * where a view is null.
	 */
	public void setHeaderText(TextView titleView, TextView subtitleView, String title, String subtitle)
	{
		if (titleView != null)
			titleView.setText(title);
		if (subtitleView != null)
			subtitleView.setText(subtitle);
		// A null or cleared hostRef leaves host null, which fails the instanceof test and skips
		// the action bar.
		PlaybackListener host = hostRef != null ? hostRef.get() : null;
		// the screens are FragmentActivity: theirs is the platform action bar
		if ((titleView == null || subtitleView == null) && host instanceof androidx.fragment.app.Fragment
				&& ((androidx.fragment.app.Fragment) host).getActivity() != null)
		{
			// Reached only when a view is missing and the host is a fragment still attached to an
			// activity; a null bar leaves both titles unchanged.
			android.app.ActionBar bar = ((androidx.fragment.app.Fragment) host).getActivity().getActionBar();
			if (bar != null)
			{
				// hosts without a header (null) leave their screen's title
				if (titleView == null && title != null)
					bar.setTitle(title);
				if (subtitleView == null && subtitle != null)
					bar.setSubtitle(subtitle);
			}
		}
	}

	/**
	 * Writes the loading flag that isViewVisible reads.
	 */
	public void setVisible(boolean visible, View view, String id)
	{
		if (view != null)
		{
			view.setVisibility((visible ? View.VISIBLE : View.GONE));
		}
		getItemState(id).loading = visible;
	}

	/**
	 * Marks view selected to show the playing state and keeps playing in step with it.
	 */
	public void setSelectedState(boolean isOn, View view)
	{
		if (view != null)
		{
			view.setSelected(isOn);
		}
		if (playing != isOn)
		{
			playing = isOn;
		}
	}
	
	/**
	 * Stops a state in START or PAUSE, marking it STOP and calling its stop; the state is dropped
	 * in every case, so the next switchState finds nothing to finish.
	 */
	public void stop2()
	{
		if (state != null)
		{
			if (state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_START || state.substate == TimelineStateBase.TimelineSubState.SUBSTATE_PAUSE)
			{
				state.substate = TimelineStateBase.TimelineSubState.SUBSTATE_STOP;
				AppLogger.log(state.logTag, StringUtils.newBuilder("TIMELINE STOP:").append(state.getStateName()).toString());
				state.stop();
			}
			state = null;
		}
	}
	
	/**
	 * Resolves a string resource through the session's context.
	 */
	public String getLabel(int id)
	{
		return SessionManager.instance.context.getString(id);
	}
	
	/**
	 * Creates the entry for id on first use, so callers never get null; HashMap accepts a null
	 * key, so a null id shares one entry.
	 */
	public TutorialStep getItemState(String id)
	{
		TutorialStep state = viewStates.get(id);
		if (state == null)
		{
			viewStates.put(id, new TutorialStep());
			state = viewStates.get(id);
		}
		return state;
	}
}
