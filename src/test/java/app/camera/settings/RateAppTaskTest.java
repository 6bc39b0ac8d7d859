package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import app.ScreenSteps;
import app.Screens;
import app.AppTestRunner;
import app.camera.session.SessionManager;
import app.ref.PrefsStore;
import cloud.CloudStandIn;
import cloud.ListEndpoints;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.lib.Feedback;
import com.fenvotor.android.view.CCDialogSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Jobs 40/41: the rating prompt on the camera list; "No, thanks" leads to feedback sent to the stand-in. */
@RunWith(AppTestRunner.class)
public class RateAppTaskTest {
    @Rule
    public Screens.Cloud cloud = new Screens.Cloud();

    private ListEndpoints list() {
        return (ListEndpoints) cloud.stand.endpoints.stream().filter(e -> e instanceof ListEndpoints).findFirst().get();
    }

    /** Signed in, on the camera list, with the account and the cameras loaded and nothing loading. */
    private ScreenSteps onTheLoadedList() throws Exception {
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity));
        assertTrue(app.settle(() -> SessionManager.instance.user.isUserDataLoaded() && !SessionManager.instance.isBusy()));
        return app;
    }

    /**
     * The person steps from the loaded list to another screen and back (the list's window had the
     * focus, so this is no return from outside the app, which reloads the account and the list
     * first); the return runs the rating check at once. Gives the countdown after it.
     */
    private int returnToTheLoadedList(ScreenSteps app) throws Exception {
        assertTrue(app.settle(() -> CamerasActivity.isLoaded((CamerasActivity) app.activity)));
        app.activity.onWindowFocusChanged(true);
        app.leaveAndReturn();
        return (Integer) PrefsStore.INSTANCE.get("showAlertCountByVersion", 10);
    }

    /** The countdown's last return to the list, then "No, thanks" on the prompt: the feedback screen. */
    private ScreenSteps toFeedback() throws Exception {
        ScreenSteps app = onTheLoadedList();
        PrefsStore.INSTANCE.put("showAlertCountByVersion", 1);
        assertEquals(0, returnToTheLoadedList(app));
        assertTrue(app.settle(() -> ScreenSteps.dialogText("No, thanks") != null));
        ScreenSteps.dialogText("No, thanks").performClick();
        assertTrue(app.settle(() -> app.activity instanceof Feedback));
        return app;
    }

    @Test
    public void promptAtTheEndOfTheCountdownLeadsToFeedbackSent() throws Exception {
        ScreenSteps app = toFeedback();
        EditText input = (EditText) app.view("feedback_feedbackinput");

        input.setText("too short");
        app.view("send_button").performClick();
        assertFalse(app.activity.isFinishing());

        input.setText("The grid of cameras works well");
        app.view("send_button").performClick();
        assertTrue(app.settle(() -> app.activity.isFinishing()));
        assertEquals("The grid of cameras works well", list().feedback.get(0).getString("feedback"));
        assertEquals(CloudStandIn.USERNAME, list().feedback.get(0).getString("username"));
        assertEquals(1, cloud.stand.requests.stream().filter(r -> r.startsWith("POST /api/v2/support/feedback/")).count());
    }

    /** Feedback that can't reach the service: the spinner goes, the person is told, and the screen stays to send again. */
    @Test
    public void feedbackNotSentIsReportedAndTheScreenStays() throws Exception {
        ScreenSteps app = toFeedback();
        cloud.stand.stop();
        ((EditText) app.view("feedback_feedbackinput")).setText("The grid of cameras works well");
        app.view("send_button").performClick();
        assertTrue(app.settle(() -> "Your feedback could not be sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(app.settle(() -> CCDialogSpinner.findSpinner(app.activity.findViewById(android.R.id.content)) == null));
        assertFalse(app.activity.isFinishing());
    }

    /** "Rate now" on the prompt, then on the rating dialog, opens the app's page in the store. */
    @Test
    public void rateNowOpensTheStore() throws Exception {
        ScreenSteps app = onTheLoadedList();
        PrefsStore.INSTANCE.put("showAlertCountByVersion", 1);
        assertEquals(0, returnToTheLoadedList(app));
        assertTrue(app.settle(() -> ScreenSteps.dialogText("Rate now") != null));
        ScreenSteps.dialogText("Rate now").performClick();
        String please = app.activity.getString(com.fenvotor.android.R.string.label_rate_please_rate);
        assertTrue(app.settle(() -> ScreenSteps.dialogText(please) != null));
        ScreenSteps.dialogText("Rate now").performClick();

        Intent store = Screens.next(app.activity);
        assertEquals("market://details?id=" + app.activity.getPackageName(), store.getDataString());
        assertEquals("3.5.5.3", PrefsStore.INSTANCE.get("rateAppByVersion", ""));
    }

    /** Each return counts down from 10 without a prompt; once the prompt is answered, returns count nothing. */
    @Test
    public void countdownPromptsOnlyAtItsEndAndNotOnceAnswered() throws Exception {
        ScreenSteps app = onTheLoadedList();
        PrefsStore.INSTANCE.put("showAlertCountByVersion", 10);
        assertEquals(9, returnToTheLoadedList(app));
        app.settle(() -> true);
        assertNull(ScreenSteps.dialogText("No, thanks"));

        PrefsStore.INSTANCE.put("rateAppByVersion", "3.5.5.3");
        assertEquals(9, returnToTheLoadedList(app));
    }
}
