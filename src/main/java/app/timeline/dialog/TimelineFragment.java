package app.timeline.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import app.audio.TwoWayAudioManager;
import app.base.BaseActivity;
import app.base.BaseSelectorFragment;
import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.paging.PageSection;
import app.camera.paging.SectionList;
import app.camera.session.PtzDirection;
import app.camera.session.SessionManager;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.playback.overlay.SliderManager;
import app.playback.player.VideoPlayer;
import app.playback.timeline.TimelineStateBase;
import app.recording.MediaCache2;
import app.recording.MediaItemSparseArray;
import app.media.task.DeleteMediaDataTask;
import app.ref.AppUtils;
import app.ref.WeakRef;
import app.timeline.model.TimelineBookItem;
import app.timeline.model.TimelineBookPagerAdapter;
import app.timeline.model.TimelineItem;

/**
 * The live view and recordings of the cameras handed in by TimelineActivity: one
 * MediaPlaybackFragment page per camera in a pager, the timeline of recordings under it, and the
 * date, period and playback controls. The page of the selected camera reports to this fragment,
 * which owns the TimelinePlaybackController that runs the stream states.
 */
public class TimelineFragment extends BaseSelectorFragment implements TimelineItem, TimelinePlaybackController.PlaybackListener,
		TimelineView.TimelineDelegate, CameraModel.CameraCallback, EdgeAnalyticFilter.EdgeAnalyticFilterListener,
		MediaPlaybackFrameLayout.ControlListener, MediaPlaybackFrameLayout.ViewportListener, MediaPlaybackFrameLayout.PlayerControl,
		MediaCache2.CacheObserver, TwoWayAudioManager.TwoWayAudioHost
{
	/** Told of the direction a PTZ camera moved in. */
	public interface PtzControlListener
	{
		void onDirection(PtzDirection direction);
	}

	/** Timeline window lengths of the period buttons, in minutes. */
	public static final int[] PERIOD_MINUTES = {15, 60, 360, 720};

	public View rootView;
	public TimelinePlaybackController playbackController;
	public TimelineBookPagerAdapter bookAdapter;
	public CCViewPager pager;
	public TimelineView timelineView;
	public CalendarView calendarView;
	public TimePicker timePicker;
	public View liveViewControl, playControl, previousControl, nextControl, calendarControl, scaleContainer, controlView, audioControl;
	public View ptzControl;
	/** The PTZ buttons of the live view and the move each one sends. */
	public static final int[] PTZ_BUTTONS = {ViewIds.ptz_button_left, ViewIds.ptz_button_top, ViewIds.ptz_button_bottom,
			ViewIds.ptz_button_right, ViewIds.ptz_button_in, ViewIds.ptz_button_out};
	public static final PtzDirection[] PTZ_DIRECTIONS = {PtzDirection.LEFT, PtzDirection.UP, PtzDirection.DOWN,
			PtzDirection.RIGHT, PtzDirection.IN, PtzDirection.OUT};
	public View loadingView, overlayView;
	public TextView dateText, timeText;
	public MediaCache2 mediaCache;
	public ArrayList<EdgeAnalyticFilterItem> filterItems = new ArrayList<>();
	public ArrayList<EdgeAnalyticFilterItem> enabledAnalytics = new ArrayList<>();
	public Camera2 currentCamera;
	public String cameraHash;
	public int position;
	public MediaPlaybackFrameLayout currentLayout;
	// the storage location the timeline reads: null for the cloud, else "sd" or "nas"
	public String sourceType;
	public boolean defaultSource = true;
	public boolean pendingDateChange = false;
	public Timer clockTimer;
	public int clockTicks = 0;
	public boolean secondsVisible = true;
	public boolean active = false;
	public int intervalMinutes = 60;
	public boolean tutorialActive = false;

	// ------------------------------------------------------------------
	// accessors used by the dialog listeners

	public static void setSourceSelected(TimelineFragment fragment, boolean isDefault)
	{
		fragment.defaultSource = isDefault;
	}

	public static void reloadAfterResult(TimelineFragment fragment)
	{
		if (fragment.mediaCache != null)
		{
			fragment.mediaCache.reset();
		}
		fragment.reloadTimeline();
		if (fragment.timelineView != null)
		{
			fragment.timelineView.refresh();
		}
	}

	/** Opens the date and time picker; DateTimeConfirmListener moves the timeline there. */
	public static void onTimelineClicked(TimelineFragment fragment)
	{
		Context context = fragment.getContext();
		if (context == null)
		{
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		fragment.calendarView = new CalendarView(context);
		fragment.calendarView.setMaxDate(System.currentTimeMillis());
		fragment.calendarView.setDate(fragment.getTimelineTime());
		// a day tapped is not what getDate answers until it is set (DateTimeConfirmListener reads getDate)
		fragment.calendarView.setOnDateChangeListener((view, year, month, day) -> view.setDate(new java.util.GregorianCalendar(year, month, day).getTimeInMillis()));
		fragment.timePicker = new TimePicker(context, null, 0, StyleIds.timeline_time_picker);
		layout.addView(fragment.calendarView);
		layout.addView(fragment.timePicker);
		// the calendar and the time fit a phone's screen with OK and Cancel; on a smaller one they scroll
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		new AlertDialog.Builder(context)
				.setView(scroll)
				.setPositiveButton(android.R.string.ok, new DateTimeConfirmListener(fragment))
				.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(fragment))
				.show();
	}

	// ------------------------------------------------------------------
	// lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(LayoutIds.fragment_timeline, container, false);
		pager = (CCViewPager) rootView.findViewById(ViewIds.pager);
		timelineView = (TimelineView) rootView.findViewById(ViewIds.timeline_view);
		liveViewControl = rootView.findViewById(ViewIds.timeline_live_button);
		playControl = rootView.findViewById(ViewIds.timeline_play_button);
		previousControl = rootView.findViewById(ViewIds.timeline_previous_button);
		nextControl = rootView.findViewById(ViewIds.timeline_next_button);
		calendarControl = rootView.findViewById(ViewIds.timeline_open_date_selector_button);
		scaleContainer = rootView.findViewById(ViewIds.timeline_toggle_period_layout);
		controlView = rootView.findViewById(ViewIds.timeline_playback_controls_layout);
		audioControl = rootView.findViewById(ViewIds.timeline_two_way_audio);
		loadingView = rootView.findViewById(ViewIds.timeline_loading_overlay_layout);
		overlayView = rootView.findViewById(ViewIds.timeline_loading_overlay_view);
		dateText = (TextView) rootView.findViewById(ViewIds.timeline_current_date_text_view);
		timeText = (TextView) rootView.findViewById(ViewIds.timeline_current_time_text_view);

		// the session's cache, which a delete and the camera's Delete All Media drop recordings from
		mediaCache = SessionManager.instance.analytics;
		mediaCache.addObserver(this);
		playbackController = new TimelinePlaybackController(this);
		timelineView.delegate = this;

		calendarControl.setOnClickListener(new TimelineClickListener(this));
		liveViewControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				setTimelineTime(new Date().getTime());
				finishPlayback(false, true);
			}
		});
		playControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (playbackController.playing) playbackController.pause(); else playbackController.resume();
			}
		});
		previousControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				stepMedia(-1);
			}
		});
		nextControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				stepMedia(1);
			}
		});
		audioControl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (TwoWayAudioManager.instance.isBusy())
				{
					// a second tap hangs up
					TwoWayAudioManager.instance.stopTwoWayAudio();
				}
				else if (currentCamera != null)
				{
					TwoWayAudioManager.instance.audioQueue.add(TimelineFragment.this);
					setLoading(true);
					TwoWayAudioManager.instance.startTwoWayAudio(TimelineFragment.this, currentCamera);
				}
			}
		});
		ptzControl = rootView.findViewById(ViewIds.ptz_button_layout);
		for (int i = 0; i < PTZ_BUTTONS.length; i++)
		{
			final PtzDirection direction = PTZ_DIRECTIONS[i];
			View button = rootView.findViewById(PTZ_BUTTONS[i]);
			if (button != null)
			{
				button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						movePtz(direction);
					}
				});
			}
		}
		int[] periodButtons = {ViewIds.timeline_toggle_selection_1_button, ViewIds.timeline_toggle_selection_2_button,
				ViewIds.timeline_toggle_selection_3_button, ViewIds.timeline_toggle_selection_4_button};
		for (int i = 0; i < periodButtons.length; i++)
		{
			final int minutes = PERIOD_MINUTES[i];
			rootView.findViewById(periodButtons[i]).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					intervalMinutes = minutes;
					timelineView.refresh();
					reloadTimeline();
				}
			});
		}

		// one page per camera handed in by the activity
		SectionList sections = new SectionList();
		PageSection section = new PageSection();
		CameraModel devices = getCameraModel();
		Bundle args = getArguments();
		String selectedHash = args != null ? args.getString(getString(StringResources.key_camera_hash)) : null;
		ArrayList<String> hashes = args != null ? args.getStringArrayList(getString(StringResources.key_camera_hash_array)) : null;
		if (hashes == null)
		{
			// opened for one camera, e.g. after adding it
			hashes = new ArrayList<>();
			hashes.add(selectedHash);
		}
		int selected = 0;
		if (devices != null)
		{
			for (String hash : hashes)
			{
				Camera2 camera = devices.findCameraByToken(hash);
				if (camera != null)
				{
					if (selectedHash != null && selectedHash.equals(hash))
					{
						selected = section.getEntryCount();
					}
					section.addEntry(new TimelineBookItem(camera));
				}
			}
		}
		sections.add(section);
		// the adapter reports its page count argument as the selected position
		bookAdapter = new TimelineBookPagerAdapter(getChildFragmentManager(), selected, this);
		bookAdapter.attach(sections, pager);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		active = true;
		CameraModel devices = getCameraModel();
		if (devices != null)
		{
			devices.streamListeners.add(this);
		}
		startClock();
	}

	@Override
	public void onPause()
	{
		active = false;
		CameraModel devices = getCameraModel();
		if (devices != null)
		{
			devices.streamListeners.remove(this);
		}
		if (clockTimer != null)
		{
			clockTimer.cancel();
			clockTimer = null;
		}
		if (playbackController != null)
		{
			playbackController.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		TwoWayAudioManager.instance.audioQueue.remove(this);
		if (mediaCache != null)
		{
			mediaCache.removeObserver(this);
			// the camera list reads the cloud's recordings from the same cache
			if (!defaultSource)
			{
				mediaCache.reset();
			}
		}
		if (playbackController != null)
		{
			playbackController.release();
		}
		super.onDestroyView();
	}

	// ------------------------------------------------------------------
	// pages

	/** Makes camera the one this fragment plays, shown in layout. */
	public void bindCamera(Camera2 camera, MediaPlaybackFrameLayout layout)
	{
		currentCamera = camera;
		cameraHash = camera != null ? camera.getHash() : null;
		if (layout != null)
		{
			currentLayout = layout;
		}
		if (timelineView != null)
		{
			timelineView.cameraHash = cameraHash;
			timelineView.refresh();
		}
		if (audioControl != null)
		{
			org.json.JSONObject capabilities = camera != null ? camera.settings.getCapabilities() : null;
			audioControl.setVisibility(capabilities != null && AppUtils.INSTANCE.isTruthyString(capabilities.optString(
					getString(StringResources.json_field_camera_capabilities_two_way_audio))) ? View.VISIBLE : View.GONE);
		}
		if (ptzControl != null)
		{
			ptzControl.setVisibility(camera != null && AppUtils.INSTANCE.isTruthyString(camera.settings.getValue(
					getString(StringResources.json_field_ptz_supported))) ? View.VISIBLE : View.GONE);
		}
		if (controlView != null)
		{
			// the pager binds its page while it lays out, after the controls were measured without the talk button
			controlView.post(new Runnable()
			{
				public void run()
				{
					controlView.requestLayout();
				}
			});
		}
		reloadTimeline();
	}

	/** Drops the player of the page that leaves the screen. */
	public void clearCurrentPlayback()
	{
		if (playbackController != null)
		{
			playbackController.pause();
			if (playbackController.player != null)
			{
				playbackController.player.attachLayout(null);
			}
		}
		currentLayout = null;
	}

	/** Re-attaches the player to the page of the current camera. */
	public void refreshPlayer()
	{
		if (currentLayout == null && bookAdapter != null && cameraHash != null)
		{
			currentLayout = bookAdapter.findPlaybackLayout(cameraHash);
		}
		if (playbackController != null && playbackController.player != null && currentLayout != null)
		{
			playbackController.player.attachLayout(currentLayout);
		}
	}

	// ------------------------------------------------------------------
	// timeline

	public long getTimelineTime()
	{
		return playbackController != null ? playbackController.lastUpdate.getTime() : new Date().getTime();
	}

	/** Moves the timeline centre to millis and shows its date and time. */
	public void setTimelineTime(long millis)
	{
		if (playbackController != null)
		{
			playbackController.lastUpdate = new Date(millis);
		}
		Date date = new Date(millis);
		String day = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date);
		if (dateText != null)
		{
			dateText.setText(day);
		}
		// the bar's subtitle is the date shown (a date jump moves it off today)
		if (playbackController != null && getActivity() != null && getActivity().getActionBar() != null
				&& !day.contentEquals(String.valueOf(getActivity().getActionBar().getSubtitle())))
		{
			playbackController.setHeaderText(null, null, null, day);
		}
		if (timeText != null)
		{
			timeText.setText(new SimpleDateFormat(secondsVisible ? "HH:mm:ss" : "HH:mm", Locale.getDefault()).format(date));
		}
		if (timelineView != null)
		{
			timelineView.refresh();
		}
	}

	/** Fetches the recordings of the window around the timeline centre. */
	public void reloadTimeline()
	{
		if (mediaCache == null || cameraHash == null)
		{
			return;
		}
		long half = 60000L * intervalMinutes / 2;
		long centre = getTimelineTime();
		mediaCache.fetchTimeRange(centre - half, centre + half, getSource(), cameraHash);
	}

	/** Shows what the cache holds now (it calls this after each page it loads). */
	public void refreshTimelineNow()
	{
		if (timelineView != null)
		{
			timelineView.refresh();
		}
	}

	public void applyPendingRefresh()
	{
		reloadTimeline();
		if (timelineView != null)
		{
			timelineView.refresh();
		}
	}

	/** The storage location to read: null while the default (cloud) source is selected. */
	public String getSource()
	{
		return defaultSource ? null : sourceType;
	}

	/** Asks which storage the timeline reads: the camera's SD card, its NAS or the cloud; the one read is bold. */
	public void showSourceDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(StringResources.label_alert_show_storage_location)
				.setMessage(StringResources.label_alert_show_storage_location_message)
				.setPositiveButton(StringResources.Storage_Location_sd, new SdSourceClickListener(this))
				.setNeutralButton(StringResources.Storage_Location_nas, new NasSourceClickListener(this))
				.setNegativeButton(StringResources.Storage_Location_cloud, new ResetSourceClickListener(this)).create();
		dialog.setOnShowListener(new SourceButtonBoldListener(this, dialog));
		// the recording on screen is dropped with the old source: its download and delete items go
		dialog.setOnDismissListener(d -> getActivity().invalidateOptionsMenu());
		dialog.show();
	}

	/** Drops what was loaded from the previous source when clear is set. */
	public void refreshSource(boolean clear)
	{
		if (clear && mediaCache != null)
		{
			mediaCache.reset();
		}
	}

	/** Starts reading the recordings of source. */
	public void applySource(String source)
	{
		if (mediaCache != null && cameraHash != null)
		{
			mediaCache.loadItems(source, cameraHash);
		}
	}

	public void startClock()
	{
		if (clockTimer == null)
		{
			clockTimer = new Timer();
			clockTimer.schedule(new ClockTickTask(this, new WeakRef(this)), 1000, 1000);
		}
	}

	public boolean isAnalyticsEnabled()
	{
		return currentCamera != null && currentCamera.hasAnalytics() && !filterItems.isEmpty();
	}

	// ------------------------------------------------------------------
	// progress, audio and tutorial

	public void setLoading(boolean loading)
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows a message dialog, with a spinner when indeterminate is set. */
	public void showProgress(String title, String message, boolean indeterminate)
	{
		if (getActivity() == null)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
		if (indeterminate)
		{
			builder.setView(new ProgressBar(getActivity()));
		}
		else
		{
			builder.setPositiveButton(android.R.string.ok, null);
		}
		builder.show();
	}

	public void setMuted(boolean muted)
	{
		if (currentLayout != null && currentLayout.muteIcon instanceof TextView)
		{
			((TextView) currentLayout.muteIcon).setText(muted ? "{fa-volume-off}" : "{fa-volume-up}");
		}
	}

	/** Back to the idle talk button once the audio session ends. */
	public void resetAudioControls()
	{
		setLoading(false);
		if (TwoWayAudioManager.instance != null && !TwoWayAudioManager.instance.isBusy())
		{
			TwoWayAudioManager.instance.audioQueue.remove(this);
		}
	}

	@Override
	public void onPermissionDenied()
	{
		setLoading(false);
		TwoWayAudioManager.instance.audioQueue.remove(this);
		// the microphone is asked for; the next tap talks once it is granted
		requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
	}

	public boolean isTutorialActive()
	{
		return tutorialActive;
	}

	public void setTutorialActive(boolean tutorialActive)
	{
		this.tutorialActive = tutorialActive;
	}

	/** The skip button of the tutorial lines up with the playback controls. */
	public View getHelpAnchorView()
	{
		return controlView;
	}

	// ------------------------------------------------------------------
	// MediaPlaybackFrameLayout and PTZ

	@Override
	public void onControlsChanged(boolean enabled, boolean autohide)
	{
		if (controlView != null)
		{
			controlView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onViewportChanged(float zoom)
	{
		// the period buttons make no sense on a zoomed picture
		if (scaleContainer != null)
		{
			scaleContainer.setVisibility(zoom > 1.0f ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onLowBandwidthBannerClosed()
	{
		if (playbackController != null)
		{
			playbackController.resume();
		}
	}

	@Override
	public void onChangeQualitySelected()
	{
		if (playbackController != null)
		{
			playbackController.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START, null);
		}
	}

	/** Keeps the controls up while the camera moves. */
	public final PtzControlListener ptzListener = new PtzControlListener()
	{
		@Override
		public void onDirection(PtzDirection direction)
		{
			if (currentLayout != null)
			{
				currentLayout.showControls();
			}
		}
	};

	/** Sends a pan/tilt/zoom move of the shown camera; false while the same move is still in flight. */
	public boolean movePtz(PtzDirection direction)
	{
		CameraModel devices = getCameraModel();
		return currentCamera != null && devices != null && devices.startCameraTask(currentCamera.getHash(), direction);
	}

	/** Plays the recording before (step -1) or after (step 1) the timeline's time, if the cache holds one. */
	public void stepMedia(int step)
	{
		MediaItemSparseArray items = mediaCache != null && cameraHash != null ? mediaCache.getItemsFor(cameraHash) : null;
		long time = getTimelineTime();
		MediaItem found = null;
		for (int i = 0; items != null && i < items.size(); i++)
		{
			if (step < 0 ? items.keyAt(i) < time : items.keyAt(i) > time && found == null)
			{
				found = items.valueAt(i).get(0);
			}
		}
		if (found != null)
		{
			playMedia(found);
		}
	}

	/** Plays a recording from its start; its clip URL (for download) is asked of video_gen_url meanwhile. */
	public void playMedia(MediaItem media)
	{
		setTimelineTime(media.datetime.getTime());
		playbackController.mediaState.playlistItem = new PlaylistItem(media, 0, 0);
		mediaCache.loadThumbnail(media, 0, currentCamera);
		HashMap params = new HashMap();
		params.put("PlaybackPosition", 0);
		params.put("isLive", false);
		playbackController.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_START, params);
	}

	/** Deletes the recording on screen; the session's cache drops it when the cloud confirms (onCacheError). */
	public void deleteCurrentMedia()
	{
		if (playbackController != null && playbackController.mediaState.playlistItem != null
				&& playbackController.mediaState.playlistItem.media != null)
		{
			DeleteMediaDataTask task = new DeleteMediaDataTask(SessionManager.instance, playbackController.mediaState.playlistItem.media);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Only a shown camera listens to PTZ moves. */
	public PtzControlListener getControlListener()
	{
		return currentCamera != null ? ptzListener : null;
	}

	// ------------------------------------------------------------------
	// analytics filter

	/** Opens the analytics filter panel over the lower half of the live view, for a camera with analytics. */
	public void showFilter()
	{
		if (isAnalyticsEnabled())
		{
			HashMap<String, Object> data = new HashMap<>();
			data.put("listener", this);
			data.put("items", filterItems);
			SliderManager.getInstance().pushSlider(this, ((BaseActivity) requireActivity()).getContentView().getHeight() / 2,
					EdgeAnalyticFilter.class, data, true);
		}
	}

	@Override
	public void onFilterCloseButtonClicked()
	{
		SliderManager.getInstance().closeSlider(this, true);
		onFilterUpdated();
	}

	@Override
	public boolean onFilterCheckAllClick()
	{
		boolean allEnabled = enabledAnalytics.size() == filterItems.size();
		for (EdgeAnalyticFilterItem item : filterItems)
		{
			item.setEnabled(!allEnabled);
		}
		onFilterUpdated();
		return !allEnabled;
	}

	@Override
	public void onFilterUpdated()
	{
		enabledAnalytics = new ArrayList<>();
		for (EdgeAnalyticFilterItem item : filterItems)
		{
			if (item.getEnabled())
			{
				enabledAnalytics.add(item);
			}
		}
		if (timelineView != null)
		{
			timelineView.refresh();
		}
	}

	// ------------------------------------------------------------------
	// MediaCache2.CacheObserver

	@Override
	public void onPageError(ResultCode responseCode)
	{
		AppUtils.INSTANCE.runOnMainThread(new DeferredRefreshTask(this, false));
	}

	/** A delete's answer: the cache dropped the recording when it succeeded. */
	@Override
	public void onCacheError(ResultCode responseCode)
	{
		AppUtils.INSTANCE.runOnMainThread(new DeferredRefreshTask(this, false));
		endDroppedRecording();
	}

	@Override
	public void onDataChanged()
	{
		AppUtils.INSTANCE.runOnMainThread(new DeferredRefreshTask(this, true));
		endDroppedRecording();
	}

	/** Stops the recording on screen once the cache no longer holds it (deleted, alone or with all the camera's media) and says so. */
	public void endDroppedRecording()
	{
		PlaylistItem item = playbackController != null ? playbackController.mediaState.playlistItem : null;
		if (item != null && item.media != null && mediaCache.findItem(item.media.getMediaKey()) == null)
		{
			HashMap params = new HashMap();
			params.put("DATA_KEY_ALERT_DLG_TITLE", getString(StringResources.label_camera_delete_all_media_success_title));
			params.put("DATA_KEY_ALERT_DLG_DESCRIPTION", getString(com.fenvotor.android.R.string.media_item_deleted));
			playbackController.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP, params);
		}
	}

	// ------------------------------------------------------------------
	// TimelinePlaybackController.PlaybackListener

	@Override
	public MediaCache2 getMediaCache()
	{
		return mediaCache;
	}

	@Override
	public Camera2 getCamera()
	{
		return currentCamera;
	}

	@Override
	public boolean isMediaAvailable(String mediaType, String mediaFile, boolean showError)
	{
		boolean available = mediaFile != null && !mediaFile.isEmpty();
		if (!available && showError && getContext() != null)
		{
			Toast.makeText(getContext(), getString(StringResources.storage_location_media_item), Toast.LENGTH_SHORT).show();
		}
		return available;
	}

	@Override
	public boolean isLoaded()
	{
		return isAdded() && rootView != null;
	}

	/** The camera page's "Starting… / Loading…" panel, which the states show and hide (the screen's own overlay is setLoading's). */
	@Override
	public View getLoadingView()
	{
		return currentLayout != null ? currentLayout.progressIndicator : null;
	}

	@Override
	public View getOverlayView()
	{
		return overlayView;
	}

	@Override
	public ImageView getImageView()
	{
		return currentLayout != null ? currentLayout.snapshotView : null;
	}

	@Override
	public TextView getStatusText()
	{
		return currentLayout != null && currentLayout.progressIndicator != null ? currentLayout.progressIndicator.labelView : null;
	}

	@Override
	public MediaPlaybackFrameLayout getPlaybackLayout()
	{
		return currentLayout;
	}

	@Override
	public VideoPlayer.ScalingMode getScalingMode()
	{
		return VideoPlayer.ScalingMode.IJKMPMovieScalingModeAspectFit;
	}

	@Override
	public CameraModel getCameraModel()
	{
		return SessionManager.instance != null ? SessionManager.instance.devices : null;
	}

	@Override
	public void stop()
	{
		setLoading(false);
		if (clockTimer != null)
		{
			clockTimer.cancel();
			clockTimer = null;
		}
	}

	@Override
	public ImageView getThumbnailView()
	{
		return currentLayout != null ? currentLayout.getPlaybackImageView() : null;
	}

	@Override
	public TextView getTitleView()
	{
		return currentLayout != null && currentLayout.progressIndicator != null ? currentLayout.progressIndicator.descriptionView : null;
	}

	@Override
	public View getProgressView()
	{
		return currentLayout != null ? currentLayout.progressIndicator : null;
	}

	@Override
	public View getLiveBadge()
	{
		return liveViewControl;
	}

	/** Ends the recording that plays: back to the live stream when live is set, else stopped. */
	@Override
	public void finishPlayback(boolean showError, boolean live)
	{
		if (playbackController == null)
		{
			return;
		}
		HashMap params = new HashMap();
		params.put("showError", showError);
		params.put("isLive", live);
		playbackController.switchState(live ? TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START
				: TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP, params);
	}

	/** A page can host the fisheye GL view. */
	@Override
	public boolean supportsFisheye()
	{
		return currentLayout != null;
	}

	/** Shows an alert; a timed one closes itself after 3 s. False when there is no screen for it. */
	@Override
	public boolean showAlertDialog(String title, String message, boolean timed)
	{
		if (getActivity() == null || getActivity().isFinishing())
		{
			return false;
		}
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
		if (timed && rootView != null)
		{
			rootView.postDelayed(new Runnable()
			{
				public void run()
				{
					if (dialog.isShowing()) dialog.dismiss();
				}
			}, 3000);
		}
		return true;
	}

	@Override
	public String getTitle()
	{
		return currentCamera != null ? currentCamera.getName() : null;
	}

	/** The date the timeline shows. */
	@Override
	public String getSubtitle()
	{
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(new Date(getTimelineTime()));
	}

	@Override
	public void onStateStart(TimelineStateBase state, HashMap params)
	{
		setLoading(state.stage == TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_DIALOG
				|| state.stage == TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_LOADING_DIALOG);
	}

	@Override
	public void onStateResume(TimelineStateBase state, HashMap params)
	{
		startClock();
	}

	@Override
	public void onStatePause(TimelineStateBase state, HashMap params)
	{
		setLoading(false);
	}

	@Override
	public void onStateStop(TimelineStateBase state, HashMap params)
	{
		setLoading(false);
	}

	@Override
	public void onStateFinish(TimelineStateBase state, HashMap params)
	{
		if (getActivity() != null)
		{
			// download and delete show while a recording is on screen
			getActivity().invalidateOptionsMenu();
		}
		if (state instanceof TimelineTutorial.TutorialListener && getActivity() != null)
		{
			// the first-run tutorial state (begun here, as states report their start) shows the tutorial
			new TimelineTutorial(this, (TimelineTutorial.TutorialListener) state).show();
		}
		if (playbackController != null && playbackController.playing)
		{
			startClock();
		}
	}
}
