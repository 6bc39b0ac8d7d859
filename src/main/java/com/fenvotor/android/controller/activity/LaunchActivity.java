package com.fenvotor.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.base.RegistrationTask;
import app.camera.tasks.LoginUpdateTask;
import app.ids.AnimRes;
import app.ids.BoolIds;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.net.ResultCode;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import app.log.AppLogger;

/**
 * The launcher. It makes sure a push registration id exists, then either refreshes the push token
 * of a saved session (LoginUpdateTask) and goes on to the cameras, or goes to the sign-in screens.
 * A notification's extras (key_camera_hash, notification_received) are passed on to the cameras
 * screen, which opens that camera.
 */
public class LaunchActivity extends BaseActivity {

    /** The tag. */
    public static final String TAG = LaunchActivity.class.getSimpleName();

    /** Receives the result of the push token update. */
    public static interface LoginUpdateHandler extends LoginUpdateTask.LoginUpdateListener {
        public void onLoginUpdateFinished(LoginUpdateTask.Result result);
    }

    /** Read by RegistrationTask on its background thread. */
    public Context context = null;
    public GoogleCloudMessaging messagingClient = null;
    public String registrationId = null;

    /** Set once the launcher has moved on, so a late registration callback is ignored. */
    public boolean registrationDone = false;

    public LoginUpdateTask task = null;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_launch;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        AppLogger.log(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        this.context = this;

        // An empty id means none was saved for this app version, so a new one is requested first.
        this.registrationId = ((FenvotorApplication) this.getApplication()).getRegistrationId(this);
        if (this.registrationId.isEmpty()) {
            new RegistrationTask(this) {
                @Override
                public void onPostExecute(Object result) {
                    // A failed registration never signals completion; go on without an id.
                    LaunchActivity.this.onRegistrationComplete();
                }
            }.execute();
        } else {
            this.onRegistrationComplete();
        }
    }

    /**
     * Called once a registration id is known, possibly from RegistrationTask's background thread.
     */
    public void onRegistrationComplete() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LaunchActivity.this.registrationDone || LaunchActivity.this.isFinishing()) {
                    return;
                }
                LaunchActivity.this.registrationDone = true;

                if (AppLogger.getAuthToken(LaunchActivity.this) != null) {
                    // A saved session: refresh its push token, then go on by the result.
                    LaunchActivity.this.task = new LoginUpdateTask(LaunchActivity.this, new LoginUpdateHandler() {
                        @Override
                        public void onLoginUpdateFinished(final LoginUpdateTask.Result result) {
                            LaunchActivity.this.onLoginUpdateFinished(result);
                        }
                    });
                    LaunchActivity.this.task.execute(new LoginUpdateTask.PushToken(
                            LaunchActivity.this.registrationId != null ? LaunchActivity.this.registrationId : ""));
                } else {
                    LaunchActivity.this.showSignIn();
                }
            }
        });
    }

    public void onLoginUpdateFinished(final LoginUpdateTask.Result result) {

        this.task = null;

        if (result.status == ResultCode.AUTH_FAILURE) {
            // The saved token is no longer valid.
            AppLogger.setToken(this, null);
            this.showSignIn();
        } else if (result.status == ResultCode.UPGRADE_REQUIRED || result.status == ResultCode.INSECURE_CONNECTION) {
            this.showAlert(this.getString(StringResources.app_name), result.status.toLocalizedString(this), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LaunchActivity.this.finish();
                }
            });
        } else {
            // Network and server failures leave the session as it is; the cameras screen reports them.
            final Intent intent = new Intent(this, CamerasActivity.class);
            final Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            this.startActivity(intent);
            this.overridePendingTransition(AnimRes.fadein, AnimRes.fadeout);
            this.finish();
        }
    }

    /** Builds that offer sign-up start at the welcome screen, all others at the login screen. */
    public final void showSignIn() {
        final Intent intent;
        if (this.getResources().getBoolean(BoolIds.SIGNUP_SUPPORTED)) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        this.startActivity(intent);
        this.overridePendingTransition(AnimRes.fadein, AnimRes.fadeout);
        this.finish();
    }

    @Override
    public void onDestroy() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        super.onDestroy();
    }
}
