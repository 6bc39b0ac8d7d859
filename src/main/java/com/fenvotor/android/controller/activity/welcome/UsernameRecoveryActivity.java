/*
 * Checks the typed email, starts one remind request at a time behind a blocking message, and turns
 * the result code into an alert. attemptRemind validates the field, cancels any earlier request
 * and keeps the new one in task. onResult clears task and shows an alert. Only the success alert
 * closes the screen, and only once its button is tapped. onDestroy cancels a request that is still
 * running.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.base.BaseActivity;
import app.camera.tasks.PasswordRemindTask;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.NetworkResult;

import com.fenvotor.android.R;

import app.log.AppLogger;

/**
 * The "forgot username" screen, opened from LoginActivity: it sends the typed email address with
 * PasswordRemindTask, and the server mails the account's username to it.
 */
public class UsernameRecoveryActivity extends BaseActivity implements PasswordRemindTask.PasswordRemindListener {

    /** The tag. */
    public static final String TAG = UsernameRecoveryActivity.class.getSimpleName();

    /**
     * Found in onCreate and read by attemptRemind, so attemptRemind relies on onCreate having run.
     */
    public EditText emailInput = null;

    /**
     * The request in flight, or null when there is none; onResult and onDestroy both reset it to
     * null.
     */
    public PasswordRemindTask task = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_username_recovery;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        AppLogger.log(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        this.emailInput = (EditText) this.findViewById(ViewIds.username_recovery_input);
        // The same limit as the email field of the password reset.
        this.emailInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        final Button submitButton = (Button) this.findViewById(ViewIds.username_recovery_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UsernameRecoveryActivity.this.attemptRemind();
            }
        });

        this.setTitle(this.getString(StringResources.username_recovery_title));
    }

    /**
     * Whitespace around the address is trimmed first, so an input of "   " becomes "" and is
     * refused like an empty field.
     */
    public final void attemptRemind() {
        // Clears the error from the previous attempt, so a corrected address shows no stale
        // message.
        this.emailInput.setError(null);
        final String email = this.emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            this.emailInput.setError(this.getString(StringResources.error_field_required));
            this.emailInput.requestFocus();
            return;
        }

        // A second tap while a request runs cancels the first, so only the latest request is kept
        // in task.
        if (this.task != null) {
            this.task.cancel(true);
        }
        // Shows only the title, with null as its second argument.
        this.showBlockingMessage(this.getString(StringResources.username_recovery_title), null);
        this.task = new PasswordRemindTask(this, email);
        this.task.execute();
    }

    @Override
    public void onResult(final NetworkResult result) {

        // Cleared first, so a later attemptRemind or onDestroy does not cancel a request that has
        // already answered.
        this.task = null;
        this.onFieldUpdated(null, null);

        switch (result.getResponseCode()) {
            case SUCCESS: {
                // Back to the login screen once the user has read where the username went.
                this.showAlert(this.getString(StringResources.username_recovery_title),
                        this.getString(StringResources.username_recovery_sent_message), new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        UsernameRecoveryActivity.this.finish();
                    }
                });
                break;
            }
            case AUTH_FAILURE: {
                this.showAlertMessage(this.getString(StringResources.username_recovery_title), this.getString(StringResources.username_recovery_not_authorized));
                break;
            }
            case USER_NOT_FOUND: {
                this.showAlertMessage(this.getString(StringResources.username_recovery_title), this.getString(StringResources.username_recovery_not_registered));
                break;
            }
            case UPGRADE_REQUIRED: {
                // An upgrade notice uses the response code's own localized text rather than a
                // string of this screen.
                this.showAlertMessage(this.getString(StringResources.username_recovery_title), result.getResponseCode().toLocalizedString(this));
                break;
            }
            // Every code not listed above, failures included, gets the generic "sent failed"
            // message.
            default: {
                this.showAlertMessage(this.getString(StringResources.username_recovery_title), this.getString(StringResources.username_recovery_sent_failed));
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a request still running when the screen goes away.
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        super.onDestroy();
    }
}
