/*
 * Runs when the NAS form closes after OK: collects the dialog's edit texts and passes them to the
 * fragment's saveNasSettings for checking and sending.
 */
package app.camera.settings;

import android.content.DialogInterface;

public class NasDialogDismissListener implements DialogInterface.OnDismissListener {
  public final NasDialogClickListener parent;
  public NasDialogDismissListener(NasDialogClickListener parent) {
    this.parent=parent;
  }
  @Override
  public void onDismiss(DialogInterface dia) {
    EdgeStorageFragment.saveNasSettingsFor(parent.owner, parent.activity, parent.dialog.collectEditTexts());
  }
}
