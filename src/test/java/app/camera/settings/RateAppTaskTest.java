package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.ScreenSteps;
import app.AppTestRunner;
import app.ref.PrefsStore;
import cloud.CloudStandIn;
import cloud.ListEndpoints;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.lib.Feedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 40/41: the rating prompt on the camera list; "No, thanks" leads to feedback sent to the stand-in. */
@RunWith(AppTestRunner.class)
public class RateAppTaskTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private ListEndpoints list() {
        return (ListEndpoints) cloud.endpoints.stream().filter(e -> e instanceof ListEndpoints).findFirst().get();
    }

    @Test
    public void promptAtTheEndOfTheCountdownLeadsToFeedbackSent() throws Exception {
        PrefsStore.INSTANCE.put("showAlertCountByVersion", 1);
        ScreenSteps app = new ScreenSteps().signIn();
        // The person comes back to the list until a return finds the cameras loaded.
        assertTrue(app.settle(() -> {
            if (ScreenSteps.dialogText("No, thanks") != null) return true;
            if (app.activity instanceof CamerasActivity && CamerasActivity.isLoaded((CamerasActivity) app.activity)) app.leaveAndReturn();
            return false;
        }));
        ScreenSteps.dialogText("No, thanks").performClick();
        assertTrue(app.settle(() -> app.activity instanceof Feedback));
        EditText input = (EditText) app.view("feedback_feedbackinput");

        input.setText("too short");
        app.view("send_button").performClick();
        assertTrue(list().feedback.isEmpty());

        input.setText("The grid of cameras works well");
        app.view("send_button").performClick();
        assertTrue(app.settle(() -> app.activity.isFinishing()));
        assertEquals("The grid of cameras works well", list().feedback.get(0).getString("feedback"));
        assertEquals(CloudStandIn.USERNAME, list().feedback.get(0).getString("username"));
    }
}
