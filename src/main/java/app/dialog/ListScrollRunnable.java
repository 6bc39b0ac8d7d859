package app.dialog;

import android.widget.ListView;

import app.ids.DimenIds;

/**
 * Selects a list position and scrolls it to the vertical centre of the list view
 */
public final class ListScrollRunnable
  implements
    Runnable {
  public final ListView listView;
  public final int position;

  /**
   * Update the identified list view for selection and scrolling
   *
   * @param listView the list view to scroll
   * @param position the position to select
   */
  public ListScrollRunnable(
      final ListView listView,
      final int position) {
    super();
    this.listView = listView;
    this.position = position;
  }

  public final void run() {
    // Reads the laid-out height, so run this after layout, for instance posted to the list view.
    int height = listView.getHeight();
    int cellHeight =
        (int) listView
            .getContext()
            .getResources()
            .getDimension(
                DimenIds.cc_simple_list_item_height);
    // Example: a 600 pixel list with 48 pixel cells places the row 276 pixels from the top,
    // centring it.
    int offset =
        (height / 2) -
            (cellHeight / 2);
    listView.setSelectionFromTop(position,
        offset);
  }
}
