/*
 * Validates the six form fields in attemptRegistration, copies the accepted values into public
 * fields and then shows a terms-of-use dialog whose three button listeners each receive this
 * activity. Those copied fields, registrationContext and focusField are the state shared with the
 * listeners and the registration callbacks, so attemptRegistration has to pass its checks before
 * the values are filled in. The progress, success and error methods are the ways back into the
 * screen. showProgress toggles the blocking message, onRegistrationSuccess opens LoginActivity and
 * finishes only once the alert's button is clicked, and showError shows a plain alert.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.base.BaseActivity;
import app.camera.tasks.UserRegistrationTask;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ui.registration.CancelClickListener;
import app.ui.registration.RegisterClickListener;
import app.ui.registration.TermsClickListener;

import com.fenvotor.android.R;

import app.log.AppLogger;

/**
 * The sign-up screen, opened from WelcomeActivity. It checks the form, asks the user to accept the
 * terms of use (RegisterClickListener, TermsClickListener, CancelClickListener), runs
 * UserRegistrationTask with the form's values and, once the account exists, goes on to the login
 * screen.
 */
public class UserRegistrationActivity extends BaseActivity {

    /** The tag. */
    public static final String TAG = UserRegistrationActivity.class.getSimpleName();

    /** UserRegistrationTask's listener: the task reaches the screen through its activity. */
    public static class ActivityListener implements UserRegistrationTask.UserRegistrationListener {
        /**
         * Set once in the constructor; the listener reaches the screen only through this
         * reference.
         */
        public final UserRegistrationActivity activity;

        public ActivityListener(final UserRegistrationActivity activity) {
            this.activity = activity;
        }
    }

    /** The listener RegisterClickListener hands to UserRegistrationTask. */
    public class RegisterResponseListener extends ActivityListener {
        public RegisterResponseListener() {
            // Being an inner class, it passes the enclosing activity to ActivityListener without
            // needing it as an argument.
            super(UserRegistrationActivity.this);
        }
    }

    /** The context the registration request runs with. */
    public Context registrationContext = null;

    /** The form's values, read when the registration is confirmed. */
    public String username = null;
    public String password = null;
    public String email = null;
    /**
     * firstName takes the whole name field, while lastName and company are always set to empty
     * strings in attemptRegistration.
     */
    public String firstName = null;
    public String lastName = null;
    public String company = null;

    /** The field that gets the focus when the server refuses the registration. */
    public View focusField = null;

    public EditText nameInput = null;
    public EditText usernameInput = null;
    public EditText passwordInput = null;
    public EditText password2Input = null;
    public EditText emailInput = null;
    public EditText email2Input = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_registration;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        AppLogger.log(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // The activity itself; onCreate is the only place it is assigned here.
        this.registrationContext = this;

        this.nameInput = (EditText) this.findViewById(ViewIds.user_registration_name);
        this.usernameInput = (EditText) this.findViewById(ViewIds.user_registration_username);
        this.passwordInput = (EditText) this.findViewById(ViewIds.user_registration_password);
        this.password2Input = (EditText) this.findViewById(ViewIds.user_registration_password2);
        this.emailInput = (EditText) this.findViewById(ViewIds.user_registration_email);
        this.email2Input = (EditText) this.findViewById(ViewIds.user_registration_email2);
        // Defaults to the username field, and nothing shown here changes it.
        this.focusField = this.usernameInput;

        final Button registerButton = (Button) this.findViewById(ViewIds.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UserRegistrationActivity.this.attemptRegistration();
            }
        });

        this.setTitle(this.getString(StringResources.action_sign_up));
    }

    /**
     * Checks the form; when it is complete, asks for the terms of use to be accepted.
     */
    public final void attemptRegistration() {
        // The order follows the form from top to bottom, and the loop below walks it backwards so
        // that errorField ends on the topmost empty field. For example, with name and email empty,
        // email is marked first, then name overwrites errorField and gets the focus.
        final EditText[] fields = { this.nameInput, this.usernameInput, this.passwordInput, this.password2Input, this.emailInput, this.email2Input };
        View errorField = null;
        for (int i = fields.length - 1; i >= 0; i--) {
            // Clears every old error before re-checking, including on fields that now pass.
            fields[i].setError(null);
            // Whitespace-only input counts as empty, though the password itself is later kept
            // untrimmed.
            if (TextUtils.isEmpty(fields[i].getText().toString().trim())) {
                fields[i].setError(this.getString(StringResources.error_field_required));
                errorField = fields[i];
            }
        }
        // Checked only when every field is filled, so at most one mismatch message appears; the
        // passwords must match exactly, spaces included.
        if (errorField == null && !this.passwordInput.getText().toString().equals(this.password2Input.getText().toString())) {
            this.password2Input.setError(this.getString(R.string.user_registration_passwords_differ));
            errorField = this.password2Input;
        }
        // The e-mails are compared trimmed and ignoring case, so entries that differ only in
        // letter case or surrounding spaces match.
        if (errorField == null && !this.emailInput.getText().toString().trim().equalsIgnoreCase(this.email2Input.getText().toString().trim())) {
            this.email2Input.setError(this.getString(R.string.user_registration_emails_differ));
            errorField = this.email2Input;
        }
        if (errorField != null) {
            errorField.requestFocus();
            return;
        }

        this.firstName = this.nameInput.getText().toString().trim();
        this.lastName = "";
        this.company = "";
        this.username = this.usernameInput.getText().toString().trim();
        this.password = this.passwordInput.getText().toString();
        // Stored trimmed but in the case typed into the first e-mail field.
        this.email = this.emailInput.getText().toString().trim();

        // Each button's listener gets the activity, through which the values just stored are
        // reachable.
        new AlertDialog.Builder(this)
                .setTitle(this.getString(StringResources.title_user_registration_terms_of_use))
                .setMessage(this.getString(StringResources.message_user_registration_terms_of_use))
                .setPositiveButton(this.getString(StringResources.action_sign_up), new RegisterClickListener(this))
                .setNeutralButton(this.getString(StringResources.label_terms_of_use), new TermsClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .show();
    }

    /**
     * Static form of the instance method below, for callers holding only the activity reference;
     * it behaves the same.
     */
    public static void showProgress(final UserRegistrationActivity activity, final boolean show, final String message) {
        activity.showProgress(show, message);
    }

    public final void showProgress(final boolean show, final String message) {
        if (show) {
            this.showBlockingMessage(message, null);
        } else {
            // Hiding goes through onFieldUpdated(null, null), the same call LoginActivity uses to
            // clear its blocking message.
            this.onFieldUpdated(null, null);
        }
    }

    /** The account exists: the user signs in with it on the login screen. */
    public final void onRegistrationSuccess() {
        this.showAlert(this.getString(StringResources.action_sign_up), this.getString(R.string.user_registration_success), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Runs only when the alert's button is clicked; finishing afterwards removes the
                // sign-up screen, so going back from login does not return to the filled form.
                final Intent intent = new Intent(UserRegistrationActivity.this, LoginActivity.class);
                UserRegistrationActivity.this.startActivity(intent);
                UserRegistrationActivity.this.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
                UserRegistrationActivity.this.finish();
            }
        });
    }

    public final void showError(final String title, final String message) {
        // Shows the alert only; focus does not move to focusField here.
        this.showAlertMessage(title, message);
    }
}
