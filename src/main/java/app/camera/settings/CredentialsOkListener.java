/*
 * Handles OK on the camera credentials prompt that EthernetHelpFragment builds after a failed
 * reboot. It reads the two text fields, shows the blocking rebooting message through the fragment,
 * then asks the command manager for the fragment's context and control model to reboot with those
 * credentials.
 */
package app.camera.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import app.camera.command.http.CameraCommandManager;
import app.ids.StringResources;

public class CredentialsOkListener implements DialogInterface.OnClickListener {
    public final EthernetHelpFragment fragment;
    public final EditText userField;
    public final EditText passwordField;

    public CredentialsOkListener(EthernetHelpFragment fragment, EditText userField, EditText passwordField) {
        this.fragment = fragment;
        this.userField = userField;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // reboot the camera with the entered credentials
        CameraCommandManager commandManager = CameraCommandManager.getInstance(fragment.getContext(), fragment.controlModel);
        String username = null;
        String password = null;

        if ((username = userField.getText().toString()) != null) {
            password = passwordField.getText().toString();
            // Progress goes up with the rebooting message before reboot is called.
            EthernetHelpFragment.showStatus(fragment, true, fragment.getResources().getString(StringResources.label_rebooting_camera_message));
            commandManager.reboot(username, password);
        }
    }
}
