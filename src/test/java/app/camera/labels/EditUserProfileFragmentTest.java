/*
 * Signs in and opens Settings, then Edit profile, before each test, and stops the session after
 * it. Tests type into the profile's text fields, hand in a timezone through onActivityResult, then
 * press Save and read every text shown in the dialog that follows. They check the cloud's user
 * record for saved values, and that a blank name sends no profile_edit request.
 */
package app.camera.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.ids.StringResources;
import app.ids.ViewIds;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.controller.activity.settings.TimezoneSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Job 34: the profile's name, password and timezone from Settings → Edit profile. */
@RunWith(AppTestRunner.class)
public class EditUserProfileFragmentTest {
    private DrawerSession session;
    private EditUserProfileActivity screen;

    @Before
    public void openProfile() throws Exception {
        session = new DrawerSession();
        session.signIn();
        session.tapDrawerRow("Settings");
        session.idle(() -> session.top().findViewById(ViewIds.edit_user_profile_row) != null);
        session.click(ViewIds.edit_user_profile_row);
        // The screen counts as open only once its name input exists, since type looks up fields on
        // it.
        session.idle(() -> session.top() instanceof EditUserProfileActivity
                && session.top().findViewById(ViewIds.edit_user_profile_name_input) != null);
        screen = (EditUserProfileActivity) session.top();
    }

    @After
    public void stop() {
        session.stop();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private String save() throws Exception {
        // The dialog present before Save is kept so that the wait skips it and takes only a new
        // dialog that shows some text.
        Object before = ShadowDialog.getLatestDialog();
        shadowOf(screen).clickMenuItem(ViewIds.action_save);
        session.idle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && !DrawerSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).isEmpty());
        return DrawerSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void nameAndTimezoneAreSaved() throws Exception {
        type(ViewIds.edit_user_profile_name_input, "Dana Demo");
        // Hands the timezone straight to the result handler under the extra key a picker result
        // carries, without opening the picker.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra(screen.getString(StringResources.key_timezone_value), "Europe/Berlin"));
        assertTrue(save().contains(screen.getString(StringResources.settings_edit_user_profile_success_message)));
        assertEquals("Dana Demo", session.cloud.user.getString("name"));
        assertEquals("Europe/Berlin", session.cloud.user.getString("timezone"));
    }

    @Test
    public void weakPasswordIsRefusedByTheServer() throws Exception {
        type(ViewIds.edit_user_profile_password_input, "password");
        type(ViewIds.edit_user_profile_confirm_password_input, "password");
        // Matching passwords with a weak value reach the server, whose refusal shows as the
        // weak-password message.
        assertTrue(save().contains(screen.getString(StringResources.WEAK_PASSWORD)));
    }

    @Test
    public void emptyNameIsRefusedBeforeSending() throws Exception {
        type(ViewIds.edit_user_profile_name_input, " ");
        // Requests are counted before Save, so the check below looks only at those sent after it.
        int sent = session.cloud.requests.size();
        assertTrue(save().contains(screen.getString(StringResources.settings_edit_user_profile_error_message)));
        assertEquals("Demo User", session.cloud.user.getString("name"));
        assertTrue(session.cloud.requests.subList(sent, session.cloud.requests.size()).stream().noneMatch(r -> r.contains("profile_edit")));
    }

    @Test
    public void timezoneListOffersTheServersZones() throws Exception {
        // The timezone row opens the picker, whose list is filled from the server, and one of its
        // entries is expected by name.
        screen.findViewById(ViewIds.edit_user_profile_timezone_layout).performClick();
        session.idle(() -> session.top() instanceof TimezoneSelectActivity);
        session.idle(() -> DrawerSession.texts(session.top().getWindow().getDecorView()).contains("Central European Time"));
    }
}
