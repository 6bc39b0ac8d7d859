package com.fenvotor.android.controller.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.base.BaseActivity;
import app.camera.session.SessionManager;
import app.camera.tasks.LoginTask;
import app.ids.AnimRes;
import app.ids.BoolIds;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.model.reseller.GetLogoFromUrlDataTask;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

import app.log.AppLogger;

/**
 * The sign-in screen. It runs LoginTask with the typed username and password (and, once the
 * server asks for it, the MFA code as the secret key). LoginTask stores the token; this screen
 * stores the reseller theme and logo of the result and goes on to the cameras.
 */
public class LoginActivity extends BaseActivity implements LoginTask.LoginCallback {

    /** The tag. */
    public static final String TAG = LoginActivity.class.getSimpleName();

    public EditText usernameInput = null;
    public EditText passwordInput = null;
    /** Hidden until the server answers REQUIRES_MFA. */
    public EditText mfaInput = null;

    public LoginTask task = null;

    /** Kept so that onResume can restore the blocking message. */
    public boolean processing = false;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_login;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        AppLogger.log(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        this.usernameInput = (EditText) this.findViewById(ViewIds.login_username);
        this.usernameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
        this.passwordInput = (EditText) this.findViewById(ViewIds.login_password);
        this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        this.mfaInput = (EditText) this.findViewById(ViewIds.login_MFA);
        this.mfaInput.setVisibility(View.GONE);

        final Button signInButton = (Button) this.findViewById(ViewIds.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.attemptLogin();
            }
        });

        final Button forgotPasswordButton = (Button) this.findViewById(ViewIds.forgot_password_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class));
                LoginActivity.this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });

        final Button forgotUsernameButton = (Button) this.findViewById(ViewIds.forgot_username_button);
        forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, UsernameRecoveryActivity.class));
                LoginActivity.this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });

        this.setTitle(this.getString(StringResources.action_sign_in));

        // signOut passes true when the session was ended by the server rather than by the user.
        final Bundle extras = this.getIntent().getExtras();
        if (savedInstanceState == null && extras != null
                && extras.getBoolean(this.getString(StringResources.key_show_message), false)) {
            this.showAlertMessage(this.getString(StringResources.forced_logout_title), this.getString(StringResources.forced_logout_message));
        }
    }

    /**
     * Checks the form and runs LoginTask.
     */
    public final void attemptLogin() {

        this.usernameInput.setError(null);
        this.passwordInput.setError(null);
        this.mfaInput.setError(null);

        final String username = this.usernameInput.getText().toString().trim();
        final String password = this.passwordInput.getText().toString();
        String secretKey = null;

        View focusView = null;
        if (this.mfaInput.getVisibility() == View.VISIBLE) {
            secretKey = this.mfaInput.getText().toString().trim();
            if (TextUtils.isEmpty(secretKey)) {
                this.mfaInput.setError(this.getString(StringResources.error_field_required));
                focusView = this.mfaInput;
            }
        }
        if (TextUtils.isEmpty(password)) {
            this.passwordInput.setError(this.getString(StringResources.error_field_required));
            focusView = this.passwordInput;
        }
        if (TextUtils.isEmpty(username)) {
            this.usernameInput.setError(this.getString(StringResources.error_field_required));
            focusView = this.usernameInput;
        }

        if (focusView != null) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
            return;
        }

        if (this.task != null) {
            this.task.cancel(true);
        }
        this.setProcessing(true);

        // An empty id (no push registration) is sent as it is.
        final String notifyToken = ((FenvotorApplication) this.getApplication()).getRegistrationId(this);
        this.task = new LoginTask(this, this);
        this.task.execute(new LoginTask.LoginCredentials(username, password, secretKey, notifyToken));
    }

    /**
     * Receives the LoginTask result. On success the token is already stored by the task.
     */
    @Override
    public void onLoginResult(final LoginTask.LoginResult result) {

        this.task = null;
        this.setProcessing(false);

        if (result.resultCode == ResultCode.SUCCESS) {
            if (this.getResources().getBoolean(BoolIds.RESELLER_APP)) {
                // A null theme clears one stored by an earlier account.
                final ResellerInfoModel resellerInfo = new ResellerInfoModel();
                resellerInfo.setAppTheme(this.getApplicationContext(), result.appTheme);
                if (result.logoUrl != null) {
                    new GetLogoFromUrlDataTask(this.getApplicationContext(), result.logoUrl, resellerInfo).execute();
                }
            }

            // Load the new account's data.
            if (SessionManager.instance != null) {
                SessionManager.instance.refreshAll();
            }

            final Intent intent = new Intent(this, CamerasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            this.overridePendingTransition(AnimRes.fadein, AnimRes.fadeout);
            this.finish();
        } else if (result.resultCode == ResultCode.REQUIRES_MFA) {
            // The same credentials are sent again with the code the user receives.
            this.mfaInput.setVisibility(View.VISIBLE);
            this.mfaInput.requestFocus();
        } else {
            this.showAlertMessage(this.getString(StringResources.action_sign_in), result.resultCode.toLocalizedString(this));
        }
    }

    public final void setProcessing(final boolean processing) {
        this.processing = processing;
        if (processing) {
            this.showBlockingMessage(this.getString(StringResources.login_progress_signing_in), null);
        } else {
            this.onFieldUpdated(null, null);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        this.setProcessing(this.processing);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // No callback reaches this activity after it is destroyed.
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        super.onDestroy();
    }
}
