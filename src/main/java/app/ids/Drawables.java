/*
 * Maps each name to a fixed int through public static final fields that other code reads by name.
 * The values run from 2131230726 to 2131230957 in steps of one, in the same order as the fields
 * are declared, so each of the 232 fields has its own value. Most fields get their value inline.
 * The rest are declared blank and assigned in the static block at the end, and that split decides
 * how and when callers see each value.
 */
package app.ids;

/**
 * The class declares no constructor, so Java supplies a public no-argument one. An instance would
 * hold no state, so all use goes through the static fields, and being final the class cannot be
 * subclassed.
 */
public final class Drawables {
  /**
   * A field with an inline constant initializer is a constant variable, so the compiler copies its
   * number into every class that reads it. Changing a value here does not reach those callers
   * until they are recompiled too. For example, code compiled against abc_ab_share_pack_mtrl_alpha
   * carries 2131230726 in its own bytecode and does not consult this class for it at run time.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
  public static final int abc_action_bar_item_background_material = 2131230727;
  /**
   * Each value is exactly one more than the field above it. For example,
   * abc_btn_borderless_material at 2131230728 is two steps after abc_ab_share_pack_mtrl_alpha at
   * 2131230726. There is no unused int between neighbours such as 2131230727 and 2131230728, so a
   * field placed between them cannot get a value that is both unique and in order without
   * renumbering what follows.
   */
  public static final int abc_btn_borderless_material = 2131230728;
  public static final int abc_btn_check_material = 2131230729;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
  public static final int abc_btn_colored_material = 2131230732;
  public static final int abc_btn_default_mtrl_shape = 2131230733;
  public static final int abc_btn_radio_material = 2131230734;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
  public static final int abc_cab_background_internal_bg = 2131230739;
  public static final int abc_cab_background_top_material = 2131230740;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
  public static final int abc_control_background_material = 2131230742;
  public static final int abc_dialog_material_background = 2131230743;
  public static final int abc_edit_text_material = 2131230744;
  public static final int abc_ic_ab_back_material = 2131230745;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
  public static final int abc_ic_clear_material = 2131230747;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
  public static final int abc_ic_go_search_api_material = 2131230749;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
  public static final int abc_ic_menu_overflow_material = 2131230752;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
  public static final int abc_ic_search_api_material = 2131230756;
  public static final int abc_ic_star_black_16dp = 2131230757;
  public static final int abc_ic_star_black_36dp = 2131230758;
  public static final int abc_ic_star_black_48dp = 2131230759;
  public static final int abc_ic_star_half_black_16dp = 2131230760;
  public static final int abc_ic_star_half_black_36dp = 2131230761;
  public static final int abc_ic_star_half_black_48dp = 2131230762;
  public static final int abc_ic_voice_search_api_material = 2131230763;
  public static final int abc_item_background_holo_dark = 2131230764;
  public static final int abc_item_background_holo_light = 2131230765;
  public static final int abc_list_divider_material = 2131230766;
  public static final int abc_list_divider_mtrl_alpha = 2131230767;
  public static final int abc_list_focused_holo = 2131230768;
  public static final int abc_list_longpressed_holo = 2131230769;
  public static final int abc_list_pressed_holo_dark = 2131230770;
  public static final int abc_list_pressed_holo_light = 2131230771;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
  public static final int abc_list_selector_background_transition_holo_light = 2131230773;
  public static final int abc_list_selector_disabled_holo_dark = 2131230774;
  public static final int abc_list_selector_disabled_holo_light = 2131230775;
  public static final int abc_list_selector_holo_dark = 2131230776;
  public static final int abc_list_selector_holo_light = 2131230777;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
  public static final int abc_popup_background_mtrl_mult = 2131230779;
  public static final int abc_ratingbar_indicator_material = 2131230780;
  public static final int abc_ratingbar_material = 2131230781;
  public static final int abc_ratingbar_small_material = 2131230782;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
  public static final int abc_seekbar_thumb_material = 2131230788;
  public static final int abc_seekbar_tick_mark_material = 2131230789;
  public static final int abc_seekbar_track_material = 2131230790;
  public static final int abc_spinner_mtrl_am_alpha = 2131230791;
  public static final int abc_spinner_textfield_background_material = 2131230792;
  public static final int abc_switch_thumb_material = 2131230793;
  public static final int abc_switch_track_mtrl_alpha = 2131230794;
  public static final int abc_tab_indicator_material = 2131230795;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
  public static final int abc_text_cursor_material = 2131230797;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
  public static final int abc_textfield_default_mtrl_alpha = 2131230805;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
  public static final int abc_textfield_search_material = 2131230808;
  public static final int abc_vector_test = 2131230809;
  /**
   * The change of name prefix does not affect the numbering. actionmode_discard takes 2131230810,
   * directly after abc_vector_test at 2131230809.
   */
  public static final int actionmode_discard = 2131230810;
  public static final int alternate_button = 2131230811;
  public static final int alternate_button_text = 2131230812;
  public static final int apptheme_btn_check_holo_dark = 2131230813;
  public static final int apptheme_btn_check_off_disabled_focused_holo_dark = 2131230814;
  public static final int apptheme_btn_check_off_disabled_holo_dark = 2131230815;
  public static final int apptheme_btn_check_off_focused_holo_dark = 2131230816;
  public static final int apptheme_btn_check_off_holo_dark = 2131230817;
  public static final int apptheme_btn_check_off_pressed_holo_dark = 2131230818;
  public static final int apptheme_btn_check_on_disabled_focused_holo_dark = 2131230819;
  public static final int apptheme_btn_check_on_disabled_holo_dark = 2131230820;
  public static final int apptheme_btn_check_on_focused_holo_dark = 2131230821;
  public static final int apptheme_btn_check_on_holo_dark = 2131230822;
  public static final int apptheme_btn_check_on_pressed_holo_dark = 2131230823;
  public static final int apptheme_spinner_background_holo_dark = 2131230824;
  public static final int apptheme_spinner_default_holo_dark = 2131230825;
  public static final int apptheme_spinner_disabled_holo_dark = 2131230826;
  public static final int apptheme_spinner_focused_holo_dark = 2131230827;
  public static final int apptheme_spinner_pressed_holo_dark = 2131230828;
  public static final int avd_hide_password = 2131230829;
  public static final int avd_show_password = 2131230830;
  public static final int camera_delete_camera_cell_bg = 2131230831;
  public static final int camera_icon = 2131230832;
  /**
   * This blank final is given 2131230833 in the static block, which keeps the sequence intact:
   * camera_icon above has 2131230832 and the field below has 2131230834. Because it is not a
   * constant variable, another class reading it gets the value at run time, and that first read
   * makes the JVM initialize this class. It also cannot be used as a case label in a switch, since
   * those need constant expressions.
   */
  public static final int camera_icon_gif;
  public static final int cameras_grid_view_item_background = 2131230834;
  public static final int cameras_grid_view_item_dark_overlay = 2131230835;
  public static final int cameras_grid_view_item_forground = 2131230836;
  public static final int cc_dialog_background = 2131230837;
  public static final int cc_modal_search_view_search_bg = 2131230838;
  public static final int cc_spinner_background = 2131230839;
  public static final int check_selected = 2131230840;
  public static final int check_unselected = 2131230841;
  public static final int common_full_open_on_phone = 2131230842;
  public static final int common_google_signin_btn_icon_dark = 2131230843;
  public static final int common_google_signin_btn_icon_dark_focused = 2131230844;
  public static final int common_google_signin_btn_icon_dark_normal = 2131230845;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230846;
  public static final int common_google_signin_btn_icon_disabled = 2131230847;
  public static final int common_google_signin_btn_icon_light = 2131230848;
  public static final int common_google_signin_btn_icon_light_focused = 2131230849;
  public static final int common_google_signin_btn_icon_light_normal = 2131230850;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131230851;
  public static final int common_google_signin_btn_text_dark = 2131230852;
  public static final int common_google_signin_btn_text_dark_focused = 2131230853;
  public static final int common_google_signin_btn_text_dark_normal = 2131230854;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131230855;
  public static final int common_google_signin_btn_text_disabled = 2131230856;
  public static final int common_google_signin_btn_text_light = 2131230857;
  public static final int common_google_signin_btn_text_light_focused = 2131230858;
  public static final int common_google_signin_btn_text_light_normal = 2131230859;
  public static final int common_google_signin_btn_text_light_normal_background = 2131230860;
  public static final int custom_checkbox = 2131230861;
  public static final int design_bottom_navigation_item_background = 2131230862;
  public static final int design_fab_background = 2131230863;
  public static final int design_ic_visibility = 2131230864;
  public static final int design_ic_visibility_off = 2131230865;
  public static final int design_password_eye = 2131230866;
  public static final int design_snackbar_background = 2131230867;
  public static final int dot_background = 2131230868;
  public static final int empty_tall_divider = 2131230869;
  public static final int ethernet_connect = 2131230870;
  public static final int googleg_disabled_color_18 = 2131230871;
  public static final int googleg_standard_color_18 = 2131230872;
  public static final int ic_arrow_back = 2131230873;
  public static final int ic_arrow_back_black = 2131230874;
  public static final int ic_input_add = 2131230875;
  public static final int ic_launcher = 2131230876;
  public static final int ic_menu_save = 2131230877;
  public static final int ic_mtrl_chip_checked_black = 2131230878;
  public static final int ic_mtrl_chip_checked_circle = 2131230879;
  public static final int ic_mtrl_chip_close_circle = 2131230880;
  public static final int ic_netcam = 2131230881;
  public static final int ic_next = 2131230882;
  /**
   * With no initializer here, the compiler requires the static block to assign this field exactly
   * once. Leaving out that assignment, or adding a second one, is a compile error. Its value,
   * 2131230883, sits between ic_next at 2131230882 and ic_support_person at 2131230884.
   */
  public static final int ic_notification;
  public static final int ic_support_person = 2131230884;
  public static final int ic_webcam = 2131230885;
  public static final int icon_arrow_down = 2131230886;
  public static final int icon_arrow_left = 2131230887;
  public static final int icon_arrow_right = 2131230888;
  public static final int icon_arrow_up = 2131230889;
  public static final int img_logo = 2131230890;
  public static final int img_logo_small = 2131230891;
  public static final int left_shadow = 2131230892;
  public static final int link_button_text = 2131230893;
  public static final int live_button_background = 2131230894;
  public static final int live_image_disabled = 2131230895;
  public static final int live_image_dropshadow = 2131230896;
  public static final int live_image_highlighted = 2131230897;
  public static final int live_image_normal = 2131230898;
  public static final int live_image_selected = 2131230899;
  public static final int login_form_box = 2131230900;
  public static final int login_form_box_title = 2131230901;
  public static final int login_status_box = 2131230902;
  public static final int main_app_base_edit_text_rounded_bg = 2131230903;
  public static final int main_app_edit_text_rounded_bg = 2131230904;
  public static final int maximize_button_default = 2131230905;
  public static final int maximize_button_default_focus = 2131230906;
  public static final int mtrl_snackbar_background = 2131230907;
  public static final int mtrl_tabs_default_indicator = 2131230908;
  public static final int navigation_button_tint = 2131230909;
  public static final int navigation_empty_icon = 2131230910;
  public static final int notification_action_background = 2131230911;
  public static final int notification_bg = 2131230912;
  public static final int notification_bg_low = 2131230913;
  public static final int notification_bg_low_normal = 2131230914;
  public static final int notification_bg_low_pressed = 2131230915;
  public static final int notification_bg_normal = 2131230916;
  public static final int notification_bg_normal_pressed = 2131230917;
  public static final int notification_icon_background = 2131230918;
  public static final int notification_template_icon_bg = 2131230919;
  public static final int notification_template_icon_low_bg = 2131230920;
  public static final int notification_tile_bg = 2131230921;
  public static final int notify_panel_notification_icon_bg = 2131230922;
  public static final int overflow_refresh = 2131230923;
  public static final int phone_scanning = 2131230924;
  /**
   * Assigned 2131230925 in the static block, filling the gap between phone_scanning at 2131230924
   * and ptz_home at 2131230926.
   */
  public static final int pinch_and_spread;
  public static final int ptz_home = 2131230926;
  public static final int ptz_set_home = 2131230927;
  public static final int right_shadow = 2131230928;
  public static final int rounded_black_bg = 2131230929;
  public static final int semi_circle_tab = 2131230930;
  public static final int slider_back = 2131230931;
  public static final int snow_flakes = 2131230932;
  public static final int spinner_no_bg_inner_bg = 2131230933;
  public static final int spring_dot_background = 2131230934;
  public static final int spring_dot_stroke_background = 2131230935;
  public static final int standard_button = 2131230936;
  public static final int standard_button_rounded = 2131230937;
  public static final int standard_button_text = 2131230938;
  public static final int table_view_button_text = 2131230939;
  public static final int toggle_button = 2131230940;
  public static final int toggle_button_text = 2131230941;
  public static final int toggle_fa_icon = 2131230942;
  public static final int tooltip_frame_dark = 2131230943;
  public static final int tooltip_frame_light = 2131230944;
  public static final int top_right_corner_background = 2131230945;
  public static final int trash = 2131230946;
  /**
   * These two blank finals take 2131230947 and 2131230948. Those are the two numbers between trash
   * at 2131230946 and view_dialog_spinner_radial_bg at 2131230949.
   */
  public static final int upgrade_progress_drawable_dark;
  public static final int upgrade_progress_drawable_light;
  public static final int view_dialog_spinner_radial_bg = 2131230949;
  public static final int white_curved_arrow = 2131230950;
  /**
   * The five wireless_quality fields are declared in text order 100, 20, 40, 60, 80, not numeric
   * order, and their values 2131230951 to 2131230955 follow that declaration order. So
   * wireless_quality_20 + 1 equals wireless_quality_40, but wireless_quality_100 has the smallest
   * value of the five, not the largest. Arithmetic across these values therefore does not follow
   * the numbers in their names.
   */
  public static final int wireless_quality_100;
  public static final int wireless_quality_20;
  public static final int wireless_quality_40;
  public static final int wireless_quality_60;
  public static final int wireless_quality_80;
  /**
   * The last two fields take 2131230956 and 2131230957, and 2131230957 is the largest value in the
   * class.
   */
  public static final int worm_dot_background = 2131230956;
  public static final int worm_dot_stroke_background = 2131230957;

  // Assigned here rather than inline, so these are not compile-time constants.
  static {
    // The block runs once, when the class is initialized. By then the constant variables above
    // already hold their values. Its statements run top to bottom, but the order has no effect
    // here because no assignment reads another field. Each statement targets a blank final
    // declared above, and every blank final in the class appears here exactly once.
    camera_icon_gif = 2131230833;
    ic_notification = 2131230883;
    pinch_and_spread = 2131230925;
    upgrade_progress_drawable_dark = 2131230947;
    upgrade_progress_drawable_light = 2131230948;
    // These assignments follow the declaration order of the wireless_quality fields, so 2131230951
    // goes to wireless_quality_100, and wireless_quality_80 ends at 2131230955.
    wireless_quality_100 = 2131230951;
    wireless_quality_20 = 2131230952;
    wireless_quality_40 = 2131230953;
    wireless_quality_60 = 2131230954;
    wireless_quality_80 = 2131230955;
  }
}
