/*
 * Dialog button handler that starts user registration. It shows a progress message on the
 * activity, then runs a registration task built from the activity's username, password, email,
 * names and company. The result goes to a new response listener bound to that activity.
 */
package app.ui.registration;

import android.content.DialogInterface;

import app.camera.tasks.UserRegistrationTask;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class RegisterClickListener implements DialogInterface.OnClickListener {

    public final UserRegistrationActivity activity;

    public RegisterClickListener(UserRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress(true, activity.getString(StringResources.user_registration_progress_registering));
        // The values are read from the activity when the button is pressed.
        new UserRegistrationTask(activity.registrationContext, activity.new RegisterResponseListener()).execute(new UserRegistrationTask.Request(activity.username, activity.password, activity.email, activity.firstName, activity.lastName, activity.company));
    }

}
