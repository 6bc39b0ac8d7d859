package app.camera.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.log.AppLogger;
import app.net.ResultCode;
import cloud.CloudStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3, sign-in: LoginTask against the cloud stand-in, and the results the sign-in screen acts on. */
@RunWith(AppTestRunner.class)
public class LoginTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private LoginTask.LoginResult login(String username, String password) throws Exception {
        LoginTask.LoginResult[] result = new LoginTask.LoginResult[1];
        LoginTask task = new LoginTask(context, r -> result[0] = r);
        task.execute(new LoginTask.LoginCredentials(username, password, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void goodPasswordSignsInAndKeepsTheToken() throws Exception {
        LoginTask.LoginResult result = login(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);

        assertEquals(ResultCode.SUCCESS, result.resultCode);
        assertTrue(cloud.tokens.contains(AppLogger.getAuthToken(context)));
        assertTrue(cloud.requests.get(0).contains("device_id=" + AppLogger.getDeviceId(context)));
    }

    @Test
    public void badPasswordIsRefusedAndStoresNoToken() throws Exception {
        assertEquals(ResultCode.LOGIN_INVALID, login(CloudStandIn.USERNAME, "wrong").resultCode);
        assertNull(AppLogger.getAuthToken(context));
    }

    @Test
    public void serverAskingForAnUpgradeIsReported() throws Exception {
        cloud.upgradeRequired = true;
        assertEquals(ResultCode.UPGRADE_REQUIRED, login(CloudStandIn.USERNAME, CloudStandIn.PASSWORD).resultCode);
    }
}
