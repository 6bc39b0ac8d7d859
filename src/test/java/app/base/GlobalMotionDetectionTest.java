/*
 * Drives a signed-in drawer session through the two motion-detection rows and checks the cloud's
 * user record after each tap. A fresh session is signed in before the test and stopped after it.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import app.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 32: the drawer's last row turns all cameras' motion detection off, then on again. */
@RunWith(AppTestRunner.class)
public class GlobalMotionDetectionTest {
    private DrawerSession session;

    @Before
    public void signIn() throws Exception {
        session = new DrawerSession();
        session.signIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void lastRowTurnsAllCamerasOffAndOn() throws Exception {
        session.tapDrawerRow("Turn motion detection off");
        // optString does not throw on a missing key, so idle can keep polling until the status is
        // written. The final check uses getString, which throws if the key is absent.
        session.idle(() -> "DISABLED".equals(session.cloud.user.optString("system_status")));

        session.tapDrawerRow("Turn motion detection on");
        session.idle(() -> "ENABLED".equals(session.cloud.user.optString("system_status")));
        assertEquals("ENABLED", session.cloud.user.getString("system_status"));
    }
}
