package com.fenvotor.android.controller.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.base.BaseActivity;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;

import app.log.AppLogger;

/**
 * The first screen of builds that offer sign-up (BoolIds.SIGNUP_SUPPORTED): it leads to the
 * login screen or to the registration screen.
 */
public class WelcomeActivity extends BaseActivity {

    /** The tag. */
    public static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_welcome;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        AppLogger.log(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        final Button signInButton = (Button) this.findViewById(ViewIds.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                WelcomeActivity.this.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
            }
        });

        final Intent registrationIntent = new Intent(this, UserRegistrationActivity.class);
        final Button signUpButton = (Button) this.findViewById(ViewIds.sign_up_button);
        // Hidden when the manifest does not list the registration screen.
        signUpButton.setVisibility(registrationIntent.resolveActivity(this.getPackageManager()) != null ? View.VISIBLE : View.GONE);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WelcomeActivity.this.startActivity(registrationIntent);
                WelcomeActivity.this.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
            }
        });

        // signOut passes true when the session was ended by the server rather than by the user.
        final Bundle extras = this.getIntent().getExtras();
        if (savedInstanceState == null && extras != null
                && extras.getBoolean(this.getString(StringResources.key_show_message), false)) {
            this.showAlertMessage(this.getString(StringResources.forced_logout_title), this.getString(StringResources.forced_logout_message));
        }
    }
}
