package com.fenvotor.android.controller.activity.timeline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestRunner;
import app.ids.ViewIds;
import app.timeline.dialog.TimelineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 11's event filter, from the live view (a class of its own: its panel stays in the app's static slider state). */
@RunWith(AppTestRunner.class)
public class TimelineFilterTest {
    /**
     * The live-view test's own lifecycle methods are not run by the runner here, so this class
     * calls them from its own.
     */
    private final TimelineActivityTest live = new TimelineActivityTest();

    @Before
    public void signIn() throws Exception {
        live.signIn();
    }

    @After
    public void stopCloud() {
        live.stopCloud();
    }

    @Test
    public void filterTurnedOffHidesThatTypesEventsFromTheTimeline() throws Exception {
        // Sets the analytics flags on the cloud's copy of cam1 before the app reads it, so the
        // fragment can report analytics as enabled below.
        live.cloud.cameras.get("cam1").put("edge_analytics_supported", "1").put("motion_analytic", "1").put("tampering_analytic", "1");
        // Epoch seconds: the recording starts 300 s ago, motion lands 290 s ago and tampering 200
        // s ago.
        long now = System.currentTimeMillis() / 1000;
        live.timeline.addRecording("cam1", now - 300, 30);
        String motion = live.timeline.addEvent("cam1", now - 290, "motion").getString("event_id");
        String tampering = live.timeline.addEvent("cam1", now - 200, "tampering").getString("event_id");
        // Opening the camera waits for the edge analytic manager to hold its camera configs.
        TimelineActivityTest.idleUntil(() -> com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager.getInstance().cameraConfigs != null);
        TimelineActivity activity = live.openCamera();
        TimelineFragment fragment = activity.fragment;
        // Both events must be on the timeline before the filter is touched, so the later absence
        // of the motion event can only come from the filter.
        TimelineActivityTest.idleUntil(() -> fragment.isAnalyticsEnabled() && TimelineActivityTest.onTimeline(fragment, motion) && TimelineActivityTest.onTimeline(fragment, tampering));

        shadowOf(activity).clickMenuItem(ViewIds.action_more_options);
        // The panel counts as open once a "Motion Detection" label exists anywhere in the window.
        TimelineActivityTest.idleUntil(() -> TimelineActivityTest.findText(activity.getWindow().getDecorView(), "Motion Detection") != null);
        // asked for again while it shows, the panel slides out and a new one comes in
        View firstClose = activity.findViewById(ViewIds.closeButton);
        // The close button of the first panel is kept so the wait can tell the new panel's button
        // from it.
        shadowOf(activity).clickMenuItem(ViewIds.action_more_options);
        TimelineActivityTest.idleUntil(() -> {
            // Each poll moves the main looper on 100 ms so the slide animations can finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            View close = activity.findViewById(ViewIds.closeButton);
            return close != null && close != firstClose && TimelineActivityTest.findText(activity.getWindow().getDecorView(), "Motion Detection") != null;
        });
        // The label is climbed to the view whose parent is the RecyclerView, and the click is sent
        // to that whole row.
        View row = TimelineActivityTest.findText(activity.getWindow().getDecorView(), "Motion Detection");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // Motion must vanish while tampering stays, so the row filters one type and not all
        // events.
        TimelineActivityTest.idleUntil(() -> !TimelineActivityTest.onTimeline(fragment, motion) && TimelineActivityTest.onTimeline(fragment, tampering));

        // the panel's close button closes it; the filter stays
        activity.findViewById(ViewIds.closeButton).performClick();
        TimelineActivityTest.idleUntil(() -> {
            // Polls until the slide-out has removed the close button from the window.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return activity.findViewById(ViewIds.closeButton) == null;
        });
        // The filter is checked once more with the panel gone.
        assertTrue(!TimelineActivityTest.onTimeline(fragment, motion) && TimelineActivityTest.onTimeline(fragment, tampering));
    }
}
