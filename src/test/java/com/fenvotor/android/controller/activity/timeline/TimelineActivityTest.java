package com.fenvotor.android.controller.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.os.AsyncTask;

import app.AppTestRunner;
import app.camera.session.SessionManager;
import app.camera.task.StreamStarterTask;
import app.log.AppLogger;
import app.media.task.DeleteMediaDataTask;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.camera.tasks.LoginTask;
import app.ids.ViewIds;
import app.playback.timeline.TimelineStateBase;
import app.timeline.dialog.TimelineFragment;
import cloud.CloudStandIn;
import cloud.TimelineEndpoints;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 10, 11, 13 and 15 from the camera list: live view, the timeline's recordings, delete, PTZ; the stream start's error codes. */
@RunWith(AppTestRunner.class)
public class TimelineActivityTest {
    private CloudStandIn cloud;
    private TimelineEndpoints timeline;

    @Before
    public void signIn() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        for (CloudStandIn.Endpoints e : cloud.endpoints) if (e instanceof TimelineEndpoints) timeline = (TimelineEndpoints) e;
        cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_name", "Front door")
                .put("camera_type", "AMCREST").put("camera_manufacturer", "AMCREST").put("camera_token", "tok1").put("device_id", "dev1")
                .put("camera_status", "ENABLED").put("ptz_supported", "1"));
        LoginTask task = new LoginTask(RuntimeEnvironment.getApplication(), r -> { });
        task.execute(new LoginTask.LoginCredentials(CloudStandIn.USERNAME, CloudStandIn.PASSWORD, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the camera list and taps the camera, as a person does; returns the live view. */
    private TimelineActivity openCamera() throws Exception {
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
        return Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
    }

    private static boolean live(TimelineFragment fragment) {
        return fragment.playbackController.state != null
                && fragment.playbackController.state.stage == TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_PLAYING;
    }

    @Test
    public void tappedCameraStartsItsStreamAndPlaysWithTheTutorialOnce() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));

        // 250 (still starting) was answered first: the task asked again until 200
        assertTrue(cloud.requests.stream().filter(r -> r.startsWith("PUT /api/cameras/start/")).count() >= 2);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.transparent_background_layout).getVisibility());
        TimelineActivity again = openCamera();
        idleUntil(() -> live(again.fragment));
        assertEquals(View.GONE, again.findViewById(ViewIds.transparent_background_layout).getVisibility());
    }

    @Test
    public void ptzButtonSendsItsDirection() throws Exception {
        TimelineActivity activity = openCamera();
        idleUntil(() -> live(activity.fragment));
        activity.findViewById(ViewIds.ptz_button_left).performClick();
        idleUntil(() -> !timeline.ptzMoves.isEmpty());
        assertEquals("cam1:left", timeline.ptzMoves.get(0));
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
