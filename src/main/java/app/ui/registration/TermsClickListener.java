/*
 * Dialog button handler that opens the terms-of-use address, held in a string resource, with a
 * view intent; the dialog and button index are ignored.
 */
package app.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ids.StringResources;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class TermsClickListener implements DialogInterface.OnClickListener {

    public final UserRegistrationActivity activity;

    public TermsClickListener(UserRegistrationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which){

        // The resource is read on every click, so the current locale's value is used.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(StringResources.user_registration_terms_of_use)));
        activity.startActivity(browserIntent);

    }
}
