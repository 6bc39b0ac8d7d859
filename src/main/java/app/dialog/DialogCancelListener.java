package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * A reusable listener which, when clicked on an alert dialog view,
 * will send a dismiss event for the given dialog
 */
public final class DialogCancelListener
  implements
    View.OnClickListener {
  /**
   * The dialog to dismiss; must be non-null by the time a click happens.
   */
  public final AppDialogs dialog;

  public DialogCancelListener(final AppDialogs dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // Dismisses without a follow-up dismiss listener.
    dialog.dismissWithListener(
        (DialogInterface.OnDismissListener) null);
  }
}
