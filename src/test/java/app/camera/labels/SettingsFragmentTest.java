/*
 * Signs in and opens Settings from the drawer before the test, waiting until the newsletter switch
 * exists, and stops the session after it. The test checks both switches' starting states, then
 * flips each one and waits for the cloud's user record to show the matching value.
 */
package app.camera.labels;

import static org.junit.Assert.assertEquals;

import android.widget.Switch;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.ids.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 33: the owner's newsletter and storage-buffer switches on the drawer's Settings screen. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {
    private DrawerSession session;

    @Before
    public void openSettings() throws Exception {
        session = new DrawerSession();
        session.signIn();
        session.tapDrawerRow("Settings");
        session.idle(() -> session.top().findViewById(ViewIds.newsletter_opt_in_switch) != null);
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void switchesSaveToTheAccount() throws Exception {
        Switch newsletter = session.top().findViewById(ViewIds.newsletter_opt_in_switch);
        Switch buffer = session.top().findViewById(ViewIds.storage_buffer_switch);
        assertEquals(false, newsletter.isChecked());
        assertEquals(true, buffer.isChecked());

        newsletter.setChecked(true);
        // Setting the switch in code is enough to send the change, and the wait polls until
        // email_opt_in reads 1.
        session.idle(() -> "1".equals(session.cloud.user.optString("email_opt_in")));
        buffer.setChecked(false);
        session.idle(() -> "CAPPED".equals(session.cloud.user.optString("storage_buffer")));
    }
}
