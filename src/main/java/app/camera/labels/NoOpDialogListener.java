/*
 * Dialog click listener that ignores every click and does not keep the fragment it is given.
 */
package app.camera.labels;

import android.content.DialogInterface;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
  public NoOpDialogListener(EditNotificationEmailsFragment paramEditNotificationEmailsFragment) {}
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
