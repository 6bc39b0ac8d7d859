/*
 * Gives each of 19 names a fixed int from 2131623936 through 2131623954, one higher per field in
 * declaration order, with no gaps or repeats. Six fields are set inline, so callers compile those
 * numbers into their own code. The other thirteen are blank finals assigned in the static block,
 * so their values are read from this class at run time.
 */
package app.ids;

public final class Ids {
  public static final int add_camera_wireless_actionbar;
  public static final int add_nas_menu;
  public static final int camera_label_details_actionbar;
  public static final int camera_labels_actionbar;
  public static final int camera_settings_actionbar;
  public static final int camera_wireless_actionbar;
  public static final int cameras_actionbar = 2131623942;
  public static final int close_activity_menu;
  public static final int edit_notification_emails_actionbar;
  public static final int empty_menu;
  public static final int menu = 2131623946;
  public static final int overflow = 2131623947;
  public static final int save_close_actionbar;
  public static final int schedule_profile_actionbar;
  public static final int schedules_actionbar = 2131623950;
  public static final int simple_menu;
  public static final int timeline_actionbar;
  public static final int timeline_more_options_menu = 2131623953;
  public static final int udp_scan_actionbar = 2131623954;

  static {
    // Each blank final above must be assigned exactly once here, or the class does not compile.
    // add_camera_wireless_actionbar takes the lowest value in the class, 2131623936.
    add_camera_wireless_actionbar = 2131623936;
    add_nas_menu = 2131623937;
    camera_label_details_actionbar = 2131623938;
    camera_labels_actionbar = 2131623939;
    camera_settings_actionbar = 2131623940;
    camera_wireless_actionbar = 2131623941;
    close_activity_menu = 2131623943;
    edit_notification_emails_actionbar = 2131623944;
    empty_menu = 2131623945;
    save_close_actionbar = 2131623948;
    schedule_profile_actionbar = 2131623949;
    simple_menu = 2131623951;
    timeline_actionbar = 2131623952;
  }
}
