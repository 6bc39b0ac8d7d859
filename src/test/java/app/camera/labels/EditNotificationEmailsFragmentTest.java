/*
 * Signs in, opens Settings and then the notification e-mails screen, and adds an address through
 * the add menu's dialog. It then removes that address by checking its row and confirming the
 * delete dialog. Each step waits until both the cloud's e-mail list and the fragment's list agree.
 * The session is created inside the test and stopped afterwards if it exists.
 */
package app.camera.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.ids.ViewIds;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Job 35: a notification e-mail is added and removed from Settings → Notification e-mails. */
@RunWith(AppTestRunner.class)
public class EditNotificationEmailsFragmentTest {
    private DrawerSession session;

    @After
    public void stop() {
        // The session is null if the test failed before it was assigned.
        if (session != null) session.stop();
    }

    @Test
    public void emailIsAddedAndRemoved() throws Exception {
        session = new DrawerSession();
        session.signIn();
        session.tapDrawerRow("Settings");
        session.idle(() -> session.top().findViewById(ViewIds.notification_emails_row) != null);
        session.click(ViewIds.notification_emails_row);
        session.idle(() -> session.top() instanceof EditNotificationEmailsActivity);
        EditNotificationEmailsActivity screen = (EditNotificationEmailsActivity) session.top();

        shadowOf(screen).clickMenuItem(ViewIds.action_add_notification_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DrawerSession.first(dialog.getWindow().getDecorView(), EditText.class).setText("alerts@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditNotificationEmailsFragment fragment = screen.getEmailsFragment();
        session.idle(() -> session.cloud.emails.contains("alerts@example.com") && fragment.emails.contains("alerts@example.com"));

        int row = fragment.emails.indexOf("alerts@example.com");
        // The checkbox is taken from a view the adapter builds for that row position, and clicking
        // it selects the address for deletion.
        DrawerSession.first(fragment.adapter.getView(row, null, fragment.listView), CheckBox.class).performClick();
        session.idle(() -> screen.deleteEnabled);
        shadowOf(screen).clickMenuItem(ViewIds.action_delete_notification_email);
        // The wait needs a dialog other than the add dialog that has an OK button, so the earlier
        // dialog is not taken for the confirmation.
        session.idle(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(ViewIds.okButton) != null);
        DrawerSession.inDialog(ViewIds.okButton).performClick();
        session.idle(() -> !session.cloud.emails.contains("alerts@example.com"));
        session.idle(() -> !fragment.emails.contains("alerts@example.com"));
        assertEquals(1, fragment.emails.size());
        assertFalse(screen.deleteEnabled && fragment.adapter.getSelectedItem() != null);
    }
}
