package app.camera.settings;

import android.view.View;

import app.dialog.SelectorDialog;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

/**
 * The click does not save directly. It dismisses the dialog with a listener, so the fields are
 * saved once the dialog closes.
 */
public class NasDialogClickListener implements View.OnClickListener {
  public final EdgeStorageFragment owner;
  public final SelectorDialog dialog;
  public final StringSelectorActivity activity;
  public NasDialogClickListener(EdgeStorageFragment owner, SelectorDialog dialog, StringSelectorActivity activity) {
    this.owner=owner;
    this.dialog=dialog;
    this.activity=activity;
  }
  @Override
  public void onClick(View v) {
    dialog.dismissWithListener(new NasDialogDismissListener(this));
  }
}
