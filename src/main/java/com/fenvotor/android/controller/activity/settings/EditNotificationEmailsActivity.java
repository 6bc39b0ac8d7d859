/*
 * Hosts EditNotificationEmailsFragment and keeps deleteEnabled, which setDeleteEnabled stores
 * before invalidating the menu so the delete item is rebuilt enabled or disabled. Add builds an
 * address dialog whose positive button is EmailAddDialogListener, holding the fragment and the
 * input field. Delete shows a confirmation whose answer goes to NotificationEmailRemoveCallback
 * with the fragment. This activity itself never changes the list of addresses; the listener and
 * the callback get the fragment.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;


import app.base.BaseConnectivityActivity;
import app.camera.labels.EditNotificationEmailsFragment;
import app.camera.labels.EmailAddDialogListener;
import app.camera.labels.NotificationEmailRemoveCallback;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;

/**
 * Hosts EditNotificationEmailsFragment: Add asks for an address (EmailAddDialogListener), Delete
 * removes the selected one after a confirmation; Delete is enabled only while one is selected.
 */
public class EditNotificationEmailsActivity extends BaseConnectivityActivity {
    /**
     * False at start, so Delete is shown disabled until setDeleteEnabled(true) is called.
     */
    public boolean deleteEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new EditNotificationEmailsFragment(), new Bundle());
    }

    public EditNotificationEmailsFragment getEmailsFragment() {
        return hostedFragment();
    }

    public void setDeleteEnabled(boolean enabled) {
        this.deleteEnabled = enabled;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuAction(menu, ViewIds.action_add_notification_email, 0, StringResources.label_user_settings_add_notification_email);
        // Only the delete item takes the flag; the add item stays usable whatever is selected.
        addMenuAction(menu, ViewIds.action_delete_notification_email, 1, StringResources.label_action_delete)
                .setEnabled(deleteEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        EditNotificationEmailsFragment fragment = getEmailsFragment();
        // The lambda checks the fragment, since onMenuAction runs even when none is hosted.
        if (onMenuAction(item, ViewIds.action_add_notification_email, () -> { if (fragment != null) showAddEmailDialog(fragment); })) {
            return true;
        }
        // No selection check here: Delete relies on the item being disabled while nothing is
        // selected.
        if (fragment != null && item.getItemId() == ViewIds.action_delete_notification_email) {
            showConfirmAlert(getString(StringResources.label_alert_confirm_notification_email_delete_title),
                    getString(StringResources.label_alert_confirm_notification_email_delete_message),
                    new NotificationEmailRemoveCallback(fragment));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Add asks for the address; EmailAddDialogListener sends it. */
    private void showAddEmailDialog(EditNotificationEmailsFragment fragment) {
        // A new field each time, so every add dialog opens empty; the email variation asks for an
        // e-mail keyboard.
        EditText emailField = new EditText(this);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The negative button has a null listener, so cancelling only closes the dialog and sends
        // nothing.
        new AlertDialog.Builder(this)
                .setTitle(getString(StringResources.label_user_settings_add_notification_email))
                .setMessage(getString(StringResources.label_user_settings_add_notification_email_message))
                .setView(emailField)
                .setPositiveButton(getString(StringResources.label_user_settings_add_notification_email), new EmailAddDialogListener(fragment, emailField))
                .setNegativeButton(getString(StringResources.label_alert_cancel), null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the closing animation after the activity finishes: fade in below, push down
        // out.
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
