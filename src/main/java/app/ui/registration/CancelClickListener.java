/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button was pressed.
 */
package app.ui.registration;

import android.content.DialogInterface;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(UserRegistrationActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
