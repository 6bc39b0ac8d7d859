/*
 * Cancels the dialog on either button press; the fragment passed in is not kept.
 */
package app.camera.settings;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(EthernetHelpFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
