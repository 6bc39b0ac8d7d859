/*
 * Holds 27 int fields numbered 2131427328 to 2131427354, one higher per field in declaration
 * order. Seven are set in the static block and twenty inline. Upper-case and lower-case names
 * share a single sequence: TAG_VIEW_HOLDER_TYPE has 2131427335, and abc_config_activityDefaultDur,
 * declared next, has 2131427336.
 */
package app.ids;

public final class Integers {
  public static final int CAMERA_AUTO_START_COUNT;
  /**
   * Despite the name, this field holds only 2131427329, the next number in the class's sequence.
   * Nothing in this class treats it as a duration or scales it.
   */
  public static final int GENERAL_READ_TIMEOUT;
  public static final int GET_CAMERA_READ_TIMEOUT;
  public static final int GET_RECORDINGS_READ_TIMEOUT = 2131427331;
  public static final int MAX_CONNECTION_RETRIES;
  public static final int RESUME_TIMEOUT = 2131427333;
  public static final int TAG_VIEW_HOLDER;
  public static final int TAG_VIEW_HOLDER_TYPE;
  public static final int abc_config_activityDefaultDur = 2131427336;
  public static final int abc_config_activityShortDur = 2131427337;
  public static final int app_bar_elevation_anim_duration = 2131427338;
  public static final int bottom_sheet_slide_duration = 2131427339;
  public static final int cancel_button_image_alpha = 2131427340;
  public static final int config_tooltipAnimTime = 2131427341;
  public static final int design_snackbar_text_max_lines = 2131427342;
  public static final int design_tab_indicator_anim_duration_ms = 2131427343;
  public static final int google_play_services_version = 2131427344;
  public static final int hide_password_duration = 2131427345;
  public static final int mtrl_btn_anim_delay_ms = 2131427346;
  public static final int mtrl_btn_anim_duration_ms = 2131427347;
  public static final int mtrl_chip_anim_duration = 2131427348;
  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427349;
  public static final int show_password_duration = 2131427350;
  public static final int status_bar_notification_info_maxnum = 2131427351;
  public static final int timeline_period_selector_default_index;
  public static final int viewfinder_border_length = 2131427353;
  public static final int viewfinder_border_width = 2131427354;

  static {
    // The static block assigns the seven blank finals once, at class initialization, so readers in
    // other classes see these numbers at run time rather than having them copied in at compile
    // time.
    CAMERA_AUTO_START_COUNT = 2131427328;
    GENERAL_READ_TIMEOUT = 2131427329;
    GET_CAMERA_READ_TIMEOUT = 2131427330;
    MAX_CONNECTION_RETRIES = 2131427332;
    TAG_VIEW_HOLDER = 2131427334;
    TAG_VIEW_HOLDER_TYPE = 2131427335;
    timeline_period_selector_default_index = 2131427352;
  }
}
