package com.fenvotor.android.controller.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.camera.session.SessionManager;
import app.camera.task.StreamStarterTask;
import app.log.AppLogger;
import app.audio.TwoWayAudioManager;
import app.media.task.VideoUrlTask;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.camera.tasks.LoginTask;
import app.ids.ViewIds;
import app.playback.timeline.TimelineStateBase;
import app.timeline.dialog.TimelineFragment;
import cloud.CloudStandIn;
import cloud.TimelineEndpoints;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.model.media.MediaItem;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 to 15 from the camera list: live view, the timeline's recordings, download, delete, two-way audio, PTZ; the stream start's error codes. */
@RunWith(AppTestRunner.class)
public class TimelineActivityTest {
    CloudStandIn cloud;
    TimelineEndpoints timeline;
    org.robolectric.android.controller.ActivityController<TimelineActivity> screen;

    @Before
    public void signIn() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        for (CloudStandIn.Endpoints e : cloud.endpoints) if (e instanceof TimelineEndpoints) timeline = (TimelineEndpoints) e;
        cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_name", "Front door")
                .put("camera_type", "AMCREST").put("camera_manufacturer", "AMCREST").put("camera_token", "tok1").put("device_id", "dev1")
                .put("camera_status", "ENABLED").put("ptz_supported", "1")
                .put("camera_capabilities", new JSONObject().put("camera_capabilities_two_way_audio", "1").toString()));
        // the app's start-up loads (no account yet) end first, as on the welcome screen; the sign-in then loads the account (as LoginActivity does)
        idleUntil(() -> !SessionManager.instance.isBusy());
        LoginTask task = new LoginTask(RuntimeEnvironment.getApplication(), r -> SessionManager.instance.refreshAll());
        task.execute(new LoginTask.LoginCredentials(CloudStandIn.USERNAME, CloudStandIn.PASSWORD, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Polls done, running the main thread, for up to 90 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 90000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the camera list and taps the camera, as a person does; returns the live view. */
    TimelineActivity openCamera() throws Exception {
        CamerasActivity list = Robolectric.buildActivity(CamerasActivity.class).setup().get();
        idleUntil(() -> findText(list.getWindow().getDecorView(), "Front door") != null);
        View item = findText(list.getWindow().getDecorView(), "Front door");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        RecyclerView grid = (RecyclerView) item.getParent();
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        return (screen = Robolectric.buildActivity(TimelineActivity.class, next).setup()).get();
    }

    private static boolean live(TimelineFragment fragment) {
        return fragment.playbackController.state != null
                && fragment.playbackController.state.stage == TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_PLAYING;
    }

    @Test
    public void tappedCameraStartsItsStreamAndPlaysWithTheTutorialOnce() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        // the video shows without the "Starting… / Loading…" panel over it, under the camera's name
        assertFalse(DrawerSession.texts(activity.getWindow().getDecorView()).contains("Starting…"));
        assertEquals("Front door", activity.getActionBar().getTitle().toString());
        // played from the camera's live host, on its type's stream path (not "null/null/_definst_/...")
        assertTrue(((app.playback.player.VideoPlayer.StreamSource) activity.fragment.playbackController.player.source).url.matches("http://localhost:\\d+/live/_definst_/.+/cam1\\?action=PLAY"));

        // 250 (still starting) was answered first: the task asked again until 200
        assertTrue(cloud.requests.stream().filter(r -> r.startsWith("PUT /api/cameras/start/")).count() >= 2);
        View tutorial = activity.findViewById(ViewIds.transparent_background_layout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // each tap shows the next step; the tap after the last one closes it
        java.util.List<String> steps = new java.util.ArrayList<>();
        for (int i = 0; i < 12 && tutorial.getVisibility() == View.VISIBLE; i++) {
            steps.add(((TextView) activity.findViewById(ViewIds.help_text_view)).getText().toString());
            tutorial.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(steps.size(), steps.stream().distinct().count());
        TimelineActivity again = openCamera();
        idleUntil(() -> live(again.fragment));
        assertEquals(View.GONE, again.findViewById(ViewIds.transparent_background_layout).getVisibility());
    }

    /** Back from the camera's settings (the screen paused and stopped, then restarted): the live view plays again. */
    @Test
    public void liveViewPlaysAgainWhenTheScreenComesBack() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        screen.pause().stop();
        assertFalse(live(activity.fragment));
        screen.restart().resume();
        idleUntil(() -> live(activity.fragment));
        assertFalse(DrawerSession.texts(activity.getWindow().getDecorView()).contains("Starting…"));
    }

    @Test
    public void ptzButtonSendsItsDirection() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        activity.findViewById(ViewIds.ptz_button_left).performClick();
        idleUntil(() -> !timeline.ptzMoves.isEmpty());
        assertEquals("cam1:left", timeline.ptzMoves.get(0));
    }


    /**
     * Waits for the live view and the recording id in the timeline's cache, taps "previous", then
     * runs the main thread until the recording's clip URL is in. Returns it.
     */
    private static MediaItem playLatestRecording(TimelineActivity activity, String id) throws Exception {
        MediaCache2 cache = activity.fragment.mediaCache;
        idleUntil(() -> cache.findItem(id) != null && live(activity.fragment));
        activity.findViewById(ViewIds.timeline_previous_button).performClick();
        MediaItem media = activity.fragment.playbackController.mediaState.playlistItem.media;
        assertSame(cache.findItem(id), media);
        VideoUrlTask urlTask = cache.itemTask;
        urlTask.get(20, TimeUnit.SECONDS);
        for (int i = 0; media.videoUrl == null && i < 1000; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(activity.fragment.playbackController.mediaState.playlistItem);
        assertNotNull(media.videoUrl);
        return media;
    }

    /** Sets the date button's picker to a time in seconds and confirms it, as a person does. */
    private static void jumpTo(TimelineActivity activity, long seconds) {
        activity.findViewById(ViewIds.timeline_open_date_selector_button).performClick();
        java.util.Calendar target = java.util.Calendar.getInstance();
        target.setTimeInMillis(seconds * 1000);
        activity.fragment.calendarView.setDate(target.getTimeInMillis());
        activity.fragment.timePicker.setCurrentHour(target.get(java.util.Calendar.HOUR_OF_DAY));
        activity.fragment.timePicker.setCurrentMinute(target.get(java.util.Calendar.MINUTE));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog laid out
        // its OK, scrolled to as a finger does, lies on the screen (the calendar and the clock are taller than it)
        Button ok = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        ok.requestRectangleOnScreen(new Rect(0, 0, ok.getWidth(), ok.getHeight()), true);
        int[] at = new int[2];
        ok.getLocationOnScreen(at);
        assertTrue("OK below the screen's edge", at[1] + ok.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog calls its listener from a message
    }

    @Test
    public void dateJumpsInARowAreEachFetchedInTurn() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String twoHours = "M" + timeline.addRecording("cam1", now - 7200, 30).getString("media_id");
        String fourHours = "M" + timeline.addRecording("cam1", now - 14400, 30).getString("media_id");
        TimelineActivity activity = openCamera();
        MediaCache2 cache = activity.fragment.mediaCache;
        idleUntil(() -> live(activity.fragment));
        // the second jump comes while the first one's page is still being fetched: it waits its turn
        jumpTo(activity, now - 7200);
        jumpTo(activity, now - 14400);
        idleUntil(() -> cache.findItem(twoHours) != null && cache.findItem(fourHours) != null);
    }

    /** A jump's page that fails (500) does not hold up the next jump's page. */
    @Test
    public void dateJumpQueuedBehindAFailedFetchIsStillFetched() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String fourHours = "M" + timeline.addRecording("cam1", now - 14400, 30).getString("media_id");
        TimelineActivity activity = openCamera();
        MediaCache2 cache = activity.fragment.mediaCache;
        idleUntil(() -> live(activity.fragment));
        timeline.failNextPage = 500;
        jumpTo(activity, now - 7200);
        jumpTo(activity, now - 14400);
        idleUntil(() -> cache.findItem(fourHours) != null);
        assertEquals(null, timeline.failNextPage); // the failure was answered
    }

    @Test
    public void timelineShowsTheDaysRecordingsAndEventsAndADateJumpMovesIt() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String recent = "M" + timeline.addRecording("cam1", now - 120, 30).getString("media_id");
        String earlier = "M" + timeline.addRecording("cam1", now - 7200, 30).getString("media_id");
        // (not at the stand-in's own motion event, now - 7195, which the app's first refresh may seed first)
        String motion = timeline.addEvent("cam1", now - 7190, "MOTION").getString("event_id");
        TimelineActivity activity = openCamera();
        MediaCache2 cache = activity.fragment.mediaCache;
        idleUntil(() -> cache.findItem(recent) != null && live(activity.fragment));
        assertEquals(null, cache.findItem(earlier));

        jumpTo(activity, now - 7200);
        idleUntil(() -> cache.findItem(earlier) != null && cache.getEventsFor("cam1") != null && cache.getEventsFor("cam1").size() > 0);
        // the jump left the live view: the clock (it ticks each second) no longer moves the timeline back to now
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> onTimeline(activity.fragment, motion));
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date((now - 7200) * 1000)),
                activity.fragment.timeText.getText().toString().substring(0, 5));
    }

    /** Whether the timeline strip holds the event of that id. */
    static boolean onTimeline(TimelineFragment fragment, String eventId) {
        Object[] slots = fragment.timelineView.itemSlots;
        for (int i = 0; slots != null && i < slots.length; i++) {
            if (slots[i] instanceof com.fenvotor.android.model.media.EventItem
                    && eventId.equals(((com.fenvotor.android.model.media.EventItem) slots[i]).eventId)) return true;
        }
        return false;
    }

    /** Job 11: more options opens the analytics filter; motion turned off leaves the timeline, tampering stays. */
    @Test
    public void playedRecordingDownloadsFromItsClipUrl() throws Exception {
        JSONObject recording = timeline.addRecording("cam1", System.currentTimeMillis() / 1000 - 120, 30);
        TimelineActivity activity = openCamera();
        MediaItem media = playLatestRecording(activity, "M" + recording.getString("media_id"));
        assertTrue(media.videoUrl.endsWith("/vod/" + recording.getString("media_id") + "/playlist.m3u8"));

        shadowOf(activity).clickMenuItem(ViewIds.action_download_media);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        for (long id = 0; id < 10 && request == null; id++) request = shadowOf(manager).getRequest(id);
        assertNotNull(request);
        assertEquals(media.videoUrl, shadowOf(request).getUri().toString());
        assertEquals("video/mp4", shadowOf(request).getMimeType());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/" + recording.getString("name")));
    }

    /** A recording plays for its length (its playlist's) with its toolbar items; LIVE then goes back to the live view. */
    @Test
    public void recordingPlaysItsLengthThenLiveGoesBackToTheLiveView() throws Exception {
        JSONObject recording = timeline.addRecording("cam1", System.currentTimeMillis() / 1000 - 120, 30);
        TimelineActivity activity = openCamera();
        playLatestRecording(activity, "M" + recording.getString("media_id"));
        idleUntil(() -> live(activity.fragment));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        assertTrue(live(activity.fragment) && !activity.fragment.playbackController.playing);
        assertTrue(offered(activity, ViewIds.action_download_media) && offered(activity, ViewIds.action_delete_media));
        // in the overflow: beside edit and more options they would push the camera's name and date out of the bar
        assertTrue(activity.getToolbarItem(2) == null && activity.getToolbarItem(4) == null);

        activity.findViewById(ViewIds.timeline_live_button).performClick();
        idleUntil(() -> live(activity.fragment) && activity.fragment.playbackController.playing);
        assertFalse(offered(activity, ViewIds.action_download_media));
    }

    /** Whether the screen's menu (its bar or its overflow) offers the item. */
    static boolean offered(TimelineActivity activity, int itemId) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId).isVisible();
    }

    /** Job 11 on a 720x1280 phone: a jump to another day shows that day under the camera's name. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dateJumpToAnotherDayIsTheBarsSubtitle() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        jumpTo(activity, System.currentTimeMillis() / 1000 - 3 * 86400);
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L)),
                activity.getActionBar().getSubtitle().toString());
    }

    /** Job 25 with the camera's timeline open: Delete All Media takes its recordings' marks off it. */
    @Test
    public void deleteAllMediaClearsTheOpenTimeline() throws Exception {
        String id = "M" + timeline.addRecording("cam1", System.currentTimeMillis() / 1000 - 120, 30).getString("media_id");
        TimelineActivity activity = openCamera();
        idleUntil(() -> activity.fragment.mediaCache.findItem(id) != null && !activity.fragment.timelineView.mediaRects.isEmpty());
        new app.camera.task.DeleteAllCamerasTask(SessionManager.instance.devices, activity.fragment.currentCamera).execute();
        // the timeline's own load may still be running: once the cache's loads are over its recording stays off
        idleUntil(() -> activity.fragment.mediaCache.rangeFetchTask == null && activity.fragment.mediaCache.pageFetchTask == null
                && activity.fragment.timelineView.mediaRects.isEmpty());
    }

    /** The strip's labels name their minutes, and drawing it again (each screen draw) leaves its recordings' size. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void timelineLabelsNameTheirMinutesAndRedrawsKeepTheRecordingsSize() throws Exception {
        String id = "M" + timeline.addRecording("cam1", System.currentTimeMillis() / 1000 - 120, 30).getString("media_id");
        TimelineActivity activity = openCamera();
        idleUntil(() -> activity.fragment.mediaCache.findItem(id) != null && live(activity.fragment)
                && !activity.fragment.timelineView.mediaRects.isEmpty());
        com.fenvotor.android.view.timeline.TimelineView strip = activity.fragment.timelineView;
        assertEquals(strip.timeLabels.size(), strip.timeLabels.stream().map(l -> l.text).distinct().count());

        android.graphics.Rect drawn = new android.graphics.Rect(strip.mediaRects.get(0));
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(strip.getWidth(), strip.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        strip.draw(canvas);
        strip.draw(canvas);
        assertEquals(drawn, strip.mediaRects.get(0));
    }

    /** Job 11: the recording source's SD Card shows the camera's SD card recordings in place of the cloud's; one plays from the camera. */
    @Test
    public void sdCardSourceShowsAndPlaysTheCamerasSdCardRecordings() throws Exception {
        cloud.cameras.get("cam1").put("sd", "1");
        // the account's cameras loaded again, now with the SD card
        idleUntil(() -> !SessionManager.instance.isBusy());
        SessionManager.instance.refreshAll();
        idleUntil(() -> SessionManager.instance.devices.cameraList.stream().anyMatch(c -> c.getCapabilities() != null && c.getCapabilities().sdEnabled));
        long now = System.currentTimeMillis() / 1000;
        String cloudId = "M" + timeline.addRecording("cam1", now - 120, 30).getString("media_id");
        String sdId = "M" + timeline.addEdgeRecording("cam1", "sd", now - 300, 30).getString("media_id");
        TimelineActivity activity = openCamera();
        MediaCache2 cache = activity.fragment.mediaCache;
        idleUntil(() -> cache.findItem(cloudId) != null && live(activity.fragment));
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(cache.findItem(sdId) == null && menu.findItem(ViewIds.action_show_storage_location).isVisible());

        shadowOf(activity).clickMenuItem(ViewIds.action_show_storage_location);
        findText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "SD Card").performClick();
        idleUntil(() -> cache.findItem(sdId) != null && !activity.fragment.timelineView.mediaRects.isEmpty());
        assertEquals(null, cache.findItem(cloudId));
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("GET /api/media/") && r.contains("&storage=sd&camera_hash=cam1&")));

        activity.findViewById(ViewIds.timeline_previous_button).performClick();
        MediaItem media = activity.fragment.playbackController.mediaState.playlistItem.media;
        idleUntil(() -> media.edgeStorageMediaReady && live(activity.fragment));
        assertTrue(cloud.requests.stream().anyMatch(r -> r.contains("media_id=" + media.name + "&is_cr_video=n&camera_hash=cam1&storage_location=sd")));
    }

    @Test
    public void playedRecordingIsDeletedAndGoneFromTheTimeline() throws Exception {
        String mediaId = timeline.addRecording("cam1", System.currentTimeMillis() / 1000 - 120, 30).getString("media_id"), id = "M" + mediaId; // a motion (not continuous) recording's key
        TimelineActivity activity = openCamera();
        MediaCache2 cache = activity.fragment.mediaCache;
        playLatestRecording(activity, id);

        int mark = cloud.requests.size();
        shadowOf(activity).clickMenuItem(ViewIds.action_delete_media);
        idleUntil(() -> cloud.requests.subList(mark, cloud.requests.size()).stream().anyMatch(r -> r.startsWith("PUT /api/media/"))
                && cache.findItem(id) == null);
        synchronized (cloud) {
            assertTrue(timeline.media.get("cam1").stream().noneMatch(m -> mediaId.equals(m.optString("media_id"))));
        }
        // it stops, its Download and Delete go, and the screen says it is gone
        assertFalse(live(activity.fragment) || offered(activity, ViewIds.action_delete_media));
        assertNotNull(findText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "This recording was deleted."));
    }

    @Test
    public void talkButtonConnectsTheCameraToThePhonesAudioAndHangsUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        View talk = activity.findViewById(ViewIds.timeline_two_way_audio);
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertTrue(talk.getWidth() > 0); // it has its place in the controls row

        talk.performClick();
        idleUntil(() -> TwoWayAudioManager.instance.state == TwoWayAudioManager.TwoWayAudioManagerState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
        synchronized (cloud) {
            assertTrue(timeline.audioConnected.contains("cam1"));
        }
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("GET /api/audio/check/")));

        talk.performClick();
        idleUntil(() -> {
            synchronized (cloud) {
                return !timeline.audioConnected.contains("cam1");
            }
        });
        assertEquals(TwoWayAudioManager.TwoWayAudioManagerState.TwoWayAudioManagerState_STOPPED, TwoWayAudioManager.instance.state);
    }

    @Test
    public void talkWithoutTheMicrophonePermissionSendsNothingAndAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        int mark = cloud.requests.size();
        activity.findViewById(ViewIds.timeline_two_way_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloud.requests.subList(mark, cloud.requests.size()).stream().noneMatch(r -> r.contains("/api/audio/")));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void swipingMovesTheLiveViewToTheNextCamera() throws Exception {
        cloud.cameras.put("cam2", new JSONObject().put("camera_hash", "cam2").put("camera_name", "Back yard")
                .put("camera_type", "AMCREST").put("camera_manufacturer", "AMCREST").put("camera_token", "tok2").put("device_id", "dev2")
                .put("camera_status", "ENABLED"));
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        assertEquals("cam1", activity.fragment.cameraHash);
        activity.fragment.pager.setCurrentItem(activity.fragment.pager.getCurrentItem() == 0 ? 1 : 0, false);
        idleUntil(() -> "cam2".equals(activity.fragment.cameraHash) && live(activity.fragment));
        assertEquals(View.GONE, activity.fragment.ptzControl.getVisibility()); // the second camera has no PTZ
    }

    @Test
    public void overViewingLimitEndsTheStreamStartWithoutPolling() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        timeline.streamStartStatus = 460;
        int before = cloud.requests.size();
        ResultCode code = new StreamStarterTask(SessionManager.instance.devices, activity.fragment.currentCamera)
                .startStream(AppLogger.getAuthToken(activity), AppLogger.getDeviceId(activity), "cam1", 0);
        assertEquals(ResultCode.OVER_VIEWING_LIMIT, code);
        assertEquals(1, cloud.requests.subList(before, cloud.requests.size()).stream().filter(r -> r.startsWith("PUT /api/cameras/start/")).count());
    }
}
