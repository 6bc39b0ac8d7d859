/*
 * Runs LoginTask against the rule's cloud with its upgrade flag set and checks that the result
 * passed to the task's callback carries ResultCode.UPGRADE_REQUIRED. The helper starts the task,
 * blocks on its background result, and then drains the main looper, so that a callback delivered
 * there has filled the one-slot array before it is read.
 */
package app.camera.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.net.ResultCode;
import cloud.CloudStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import app.Screens;
import org.robolectric.RuntimeEnvironment;

/** Job 3, sign-in: LoginTask against the cloud stand-in when the service asks for an app upgrade (WelcomeScreensTest signs in through the screens). */
@RunWith(AppTestRunner.class)
public class LoginTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public Screens.Cloud cloud = new Screens.Cloud();

    /**
     * Returns null if the callback never ran. The 20-second limit makes a stalled task throw a
     * TimeoutException instead of hanging the test.
     */
    private LoginTask.LoginResult login(String username, String password) throws Exception {
        LoginTask.LoginResult[] result = new LoginTask.LoginResult[1];
        LoginTask task = new LoginTask(context, r -> result[0] = r);
        task.execute(new LoginTask.LoginCredentials(username, password, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void serverAskingForAnUpgradeIsReported() throws Exception {
        cloud.stand.upgradeRequired = true;
        assertEquals(ResultCode.UPGRADE_REQUIRED, login(CloudStandIn.USERNAME, CloudStandIn.PASSWORD).resultCode);
    }
}
