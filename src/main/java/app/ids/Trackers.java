/*
 * Names two int fields, app_tracker 2131951616 and global_tracker 2131951617.
 */
package app.ids;

public final class Trackers {
  public static final int app_tracker;
  public static final int global_tracker = 2131951617;

  static {
    app_tracker = 2131951616;
  }
}
