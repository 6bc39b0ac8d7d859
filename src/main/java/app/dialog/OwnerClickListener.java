package app.dialog;

import android.view.View;

/**
 * Click listener that dismisses the owning search dialog.
 */
public final class OwnerClickListener
  implements
    View.OnClickListener {
  public final SearchDialog owner;

  /**
   * Wrap the owner instance
   *
   * @param owner Some dialog instance as a click delegate
   */
  public OwnerClickListener(final SearchDialog owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void onClick(View actionButton) {
    // Dismisses the owner; the clicked view is ignored.
    owner.dismiss();
  }
}
