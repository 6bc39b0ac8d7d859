/*
 * Holds 230 named int constants whose values cover 2131165184 through 2131165413 with no gaps and
 * no repeats, since 2131165413 - 2131165184 + 1 = 230. From the first field down to
 * two_way_audio_button_width, each value is one more than the one before. The last three fields
 * supply the remaining numbers 2131165271, 2131165184 and 2131165185. None of these values falls
 * in the ranges used by ArrayIds or BoolIds, so one switch can mix constants from all three
 * classes without a duplicate case label.
 */
package app.ids;

/**
 * Each field is a constant variable in the Java sense, so the compiler copies its number into
 * every class that uses it. Changing a value here has no effect on such a class until that class
 * is recompiled. Reading one of these fields does not trigger initialization of this class. The
 * final modifier only blocks subclassing, not instantiation.
 */
public final class DimenIds {
    /**
     * The abc_ block runs through abc_text_size_title_material_toolbar and takes 75 values,
     * 2131165186 to 2131165260. Each field equals 2131165186 plus its zero-based position in the
     * block, so the tenth, abc_action_bar_stacked_max_height, is 2131165186 + 9 = 2131165195.
     */
    public static final int abc_action_bar_content_inset_material = 2131165186;
    public static final int abc_action_bar_content_inset_with_nav = 2131165187;
    public static final int abc_action_bar_default_height_material = 2131165188;
    public static final int abc_action_bar_default_padding_end_material = 2131165189;
    public static final int abc_action_bar_default_padding_start_material = 2131165190;
    public static final int abc_action_bar_elevation_material = 2131165191;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165192;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165193;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165194;
    public static final int abc_action_bar_stacked_max_height = 2131165195;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165196;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165197;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165198;
    public static final int abc_action_button_min_height_material = 2131165199;
    public static final int abc_action_button_min_width_material = 2131165200;
    public static final int abc_action_button_min_width_overflow_material = 2131165201;
    public static final int abc_alert_dialog_button_bar_height = 2131165202;
    public static final int abc_alert_dialog_button_dimen = 2131165203;
    public static final int abc_button_inset_horizontal_material = 2131165204;
    public static final int abc_button_inset_vertical_material = 2131165205;
    public static final int abc_button_padding_horizontal_material = 2131165206;
    public static final int abc_button_padding_vertical_material = 2131165207;
    public static final int abc_cascading_menus_min_smallest_width = 2131165208;
    public static final int abc_config_prefDialogWidth = 2131165209;
    public static final int abc_control_corner_material = 2131165210;
    public static final int abc_control_inset_material = 2131165211;
    public static final int abc_control_padding_material = 2131165212;
    public static final int abc_dialog_corner_radius_material = 2131165213;
    public static final int abc_dialog_fixed_height_major = 2131165214;
    public static final int abc_dialog_fixed_height_minor = 2131165215;
    public static final int abc_dialog_fixed_width_major = 2131165216;
    public static final int abc_dialog_fixed_width_minor = 2131165217;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165218;
    public static final int abc_dialog_list_padding_top_no_title = 2131165219;
    public static final int abc_dialog_min_width_major = 2131165220;
    public static final int abc_dialog_min_width_minor = 2131165221;
    public static final int abc_dialog_padding_material = 2131165222;
    public static final int abc_dialog_padding_top_material = 2131165223;
    public static final int abc_dialog_title_divider_material = 2131165224;
    public static final int abc_disabled_alpha_material_dark = 2131165225;
    public static final int abc_disabled_alpha_material_light = 2131165226;
    public static final int abc_dropdownitem_icon_width = 2131165227;
    public static final int abc_dropdownitem_text_padding_left = 2131165228;
    public static final int abc_dropdownitem_text_padding_right = 2131165229;
    public static final int abc_edit_text_inset_bottom_material = 2131165230;
    public static final int abc_edit_text_inset_horizontal_material = 2131165231;
    public static final int abc_edit_text_inset_top_material = 2131165232;
    public static final int abc_floating_window_z = 2131165233;
    public static final int abc_list_item_padding_horizontal_material = 2131165234;
    public static final int abc_panel_menu_list_width = 2131165235;
    public static final int abc_progress_bar_height_material = 2131165236;
    public static final int abc_search_view_preferred_height = 2131165237;
    public static final int abc_search_view_preferred_width = 2131165238;
    public static final int abc_seekbar_track_background_height_material = 2131165239;
    public static final int abc_seekbar_track_progress_height_material = 2131165240;
    public static final int abc_select_dialog_padding_start_material = 2131165241;
    public static final int abc_switch_padding = 2131165242;
    /**
     * The eighteen abc_text_size_ fields continue the count without a break, from 2131165243 to
     * 2131165260, which ends the abc_ block.
     */
    public static final int abc_text_size_body_1_material = 2131165243;
    public static final int abc_text_size_body_2_material = 2131165244;
    public static final int abc_text_size_button_material = 2131165245;
    public static final int abc_text_size_caption_material = 2131165246;
    public static final int abc_text_size_display_1_material = 2131165247;
    public static final int abc_text_size_display_2_material = 2131165248;
    public static final int abc_text_size_display_3_material = 2131165249;
    public static final int abc_text_size_display_4_material = 2131165250;
    public static final int abc_text_size_headline_material = 2131165251;
    public static final int abc_text_size_large_material = 2131165252;
    public static final int abc_text_size_medium_material = 2131165253;
    public static final int abc_text_size_menu_header_material = 2131165254;
    public static final int abc_text_size_menu_material = 2131165255;
    public static final int abc_text_size_small_material = 2131165256;
    public static final int abc_text_size_subhead_material = 2131165257;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165258;
    public static final int abc_text_size_title_material = 2131165259;
    public static final int abc_text_size_title_material_toolbar = 2131165260;
    /**
     * The activity_, camera_grid_ and cardview_ fields follow directly, covering 2131165261
     * through 2131165270: ten values for ten fields, so there is still no gap at this point.
     */
    public static final int activity_horizontal_margin = 2131165261;
    public static final int activity_vertical_margin = 2131165262;
    public static final int camera_grid_chc_size = 2131165263;
    public static final int camera_grid_view_item_border_width = 2131165264;
    public static final int camera_grid_view_item_bottom_left_corner_radius = 2131165265;
    public static final int camera_grid_view_item_corner_radius = 2131165266;
    public static final int camera_grid_view_item_top_right_corner_radius = 2131165267;
    public static final int cardview_compat_inset_shadow = 2131165268;
    public static final int cardview_default_elevation = 2131165269;
    public static final int cardview_default_radius = 2131165270;
    /**
     * Here the count skips one: this field is 2131165272, not 2131165271, because 2131165271
     * belongs to cc_simple_list_item_height near the end. The seven compat_ fields then run
     * 2131165272 to 2131165278.
     */
    public static final int compat_button_inset_horizontal_material = 2131165272;
    public static final int compat_button_inset_vertical_material = 2131165273;
    public static final int compat_button_padding_horizontal_material = 2131165274;
    public static final int compat_button_padding_vertical_material = 2131165275;
    public static final int compat_control_corner_material = 2131165276;
    public static final int compat_notification_large_icon_max_height = 2131165277;
    public static final int compat_notification_large_icon_max_width = 2131165278;
    /**
     * The design_ block takes 44 consecutive values, 2131165279 to 2131165322. A new field given a
     * number already used anywhere in this class would be a duplicate, and a switch using both
     * constants as case labels would fail to compile.
     */
    public static final int design_appbar_elevation = 2131165279;
    public static final int design_bottom_navigation_active_item_max_width = 2131165280;
    public static final int design_bottom_navigation_active_item_min_width = 2131165281;
    public static final int design_bottom_navigation_active_text_size = 2131165282;
    public static final int design_bottom_navigation_elevation = 2131165283;
    public static final int design_bottom_navigation_height = 2131165284;
    public static final int design_bottom_navigation_icon_size = 2131165285;
    public static final int design_bottom_navigation_item_max_width = 2131165286;
    public static final int design_bottom_navigation_item_min_width = 2131165287;
    public static final int design_bottom_navigation_margin = 2131165288;
    public static final int design_bottom_navigation_shadow_height = 2131165289;
    public static final int design_bottom_navigation_text_size = 2131165290;
    public static final int design_bottom_sheet_modal_elevation = 2131165291;
    public static final int design_bottom_sheet_peek_height_min = 2131165292;
    public static final int design_fab_border_width = 2131165293;
    public static final int design_fab_elevation = 2131165294;
    public static final int design_fab_image_size = 2131165295;
    public static final int design_fab_size_mini = 2131165296;
    public static final int design_fab_size_normal = 2131165297;
    public static final int design_fab_translation_z_hovered_focused = 2131165298;
    public static final int design_fab_translation_z_pressed = 2131165299;
    public static final int design_navigation_elevation = 2131165300;
    public static final int design_navigation_icon_padding = 2131165301;
    public static final int design_navigation_icon_size = 2131165302;
    public static final int design_navigation_item_horizontal_padding = 2131165303;
    public static final int design_navigation_item_icon_padding = 2131165304;
    public static final int design_navigation_max_width = 2131165305;
    public static final int design_navigation_padding_bottom = 2131165306;
    public static final int design_navigation_separator_vertical_padding = 2131165307;
    public static final int design_snackbar_action_inline_max_width = 2131165308;
    public static final int design_snackbar_background_corner_radius = 2131165309;
    public static final int design_snackbar_elevation = 2131165310;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165311;
    public static final int design_snackbar_max_width = 2131165312;
    public static final int design_snackbar_min_width = 2131165313;
    public static final int design_snackbar_padding_horizontal = 2131165314;
    public static final int design_snackbar_padding_vertical = 2131165315;
    public static final int design_snackbar_padding_vertical_2lines = 2131165316;
    public static final int design_snackbar_text_size = 2131165317;
    public static final int design_tab_max_width = 2131165318;
    public static final int design_tab_scrollable_min_width = 2131165319;
    public static final int design_tab_text_size = 2131165320;
    public static final int design_tab_text_size_2line = 2131165321;
    public static final int design_textinput_caption_translate_y = 2131165322;
    /**
     * The short disabled_alpha_, fastscroll_, highlight_alpha_, hint_ and item_touch_helper_ runs
     * fill 2131165323 to 2131165337, fifteen values over fifteen fields.
     */
    public static final int disabled_alpha_material_dark = 2131165323;
    public static final int disabled_alpha_material_light = 2131165324;
    public static final int fastscroll_default_thickness = 2131165325;
    public static final int fastscroll_margin = 2131165326;
    public static final int fastscroll_minimum_range = 2131165327;
    public static final int highlight_alpha_material_colored = 2131165328;
    public static final int highlight_alpha_material_dark = 2131165329;
    public static final int highlight_alpha_material_light = 2131165330;
    public static final int hint_alpha_material_dark = 2131165331;
    public static final int hint_alpha_material_light = 2131165332;
    public static final int hint_pressed_alpha_material_dark = 2131165333;
    public static final int hint_pressed_alpha_material_light = 2131165334;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165335;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165336;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165337;
    /**
     * The mtrl_ block covers 2131165338 to 2131165385, 48 fields. For example, mtrl_btn_z is the
     * 27th and so holds 2131165338 + 26 = 2131165364.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165338;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165339;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165340;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165341;
    public static final int mtrl_bottomappbar_height = 2131165342;
    public static final int mtrl_btn_corner_radius = 2131165343;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165344;
    public static final int mtrl_btn_disabled_elevation = 2131165345;
    public static final int mtrl_btn_disabled_z = 2131165346;
    public static final int mtrl_btn_elevation = 2131165347;
    public static final int mtrl_btn_focused_z = 2131165348;
    public static final int mtrl_btn_hovered_z = 2131165349;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165350;
    public static final int mtrl_btn_icon_padding = 2131165351;
    public static final int mtrl_btn_inset = 2131165352;
    public static final int mtrl_btn_letter_spacing = 2131165353;
    public static final int mtrl_btn_padding_bottom = 2131165354;
    public static final int mtrl_btn_padding_left = 2131165355;
    public static final int mtrl_btn_padding_right = 2131165356;
    public static final int mtrl_btn_padding_top = 2131165357;
    public static final int mtrl_btn_pressed_z = 2131165358;
    public static final int mtrl_btn_stroke_size = 2131165359;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165360;
    public static final int mtrl_btn_text_btn_padding_left = 2131165361;
    public static final int mtrl_btn_text_btn_padding_right = 2131165362;
    public static final int mtrl_btn_text_size = 2131165363;
    public static final int mtrl_btn_z = 2131165364;
    public static final int mtrl_card_elevation = 2131165365;
    public static final int mtrl_card_spacing = 2131165366;
    public static final int mtrl_chip_pressed_translation_z = 2131165367;
    public static final int mtrl_chip_text_size = 2131165368;
    public static final int mtrl_fab_elevation = 2131165369;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165370;
    public static final int mtrl_fab_translation_z_pressed = 2131165371;
    public static final int mtrl_navigation_elevation = 2131165372;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165373;
    public static final int mtrl_navigation_item_icon_padding = 2131165374;
    public static final int mtrl_snackbar_background_corner_radius = 2131165375;
    public static final int mtrl_snackbar_margin = 2131165376;
    public static final int mtrl_textinput_box_bottom_offset = 2131165377;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165378;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165379;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165380;
    public static final int mtrl_textinput_box_padding_end = 2131165381;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165382;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165383;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165384;
    public static final int mtrl_toolbar_default_height = 2131165385;
    /**
     * The fifteen notification_ fields take 2131165386 to 2131165400, and subtitle_ continues
     * straight on from the next number.
     */
    public static final int notification_action_icon_size = 2131165386;
    public static final int notification_action_text_size = 2131165387;
    public static final int notification_big_circle_margin = 2131165388;
    public static final int notification_content_margin_start = 2131165389;
    public static final int notification_large_icon_height = 2131165390;
    public static final int notification_large_icon_width = 2131165391;
    public static final int notification_main_column_padding_top = 2131165392;
    public static final int notification_media_narrow_margin = 2131165393;
    public static final int notification_right_icon_size = 2131165394;
    public static final int notification_right_side_padding_top = 2131165395;
    public static final int notification_small_icon_background_padding = 2131165396;
    public static final int notification_small_icon_size_as_large = 2131165397;
    public static final int notification_subtext_size = 2131165398;
    public static final int notification_top_pad = 2131165399;
    public static final int notification_top_pad_large_text = 2131165400;
    /**
     * The four subtitle_ fields run 2131165401 to 2131165404.
     */
    public static final int subtitle_corner_radius = 2131165401;
    public static final int subtitle_outline_width = 2131165402;
    public static final int subtitle_shadow_offset = 2131165403;
    public static final int subtitle_shadow_radius = 2131165404;
    /**
     * The eight tooltip_ fields span 2131165405 to 2131165412.
     */
    public static final int tooltip_corner_radius = 2131165405;
    public static final int tooltip_horizontal_padding = 2131165406;
    public static final int tooltip_margin = 2131165407;
    public static final int tooltip_precise_anchor_extra_offset = 2131165408;
    public static final int tooltip_precise_anchor_threshold = 2131165409;
    public static final int tooltip_vertical_padding = 2131165410;
    public static final int tooltip_y_offset_non_touch = 2131165411;
    public static final int tooltip_y_offset_touch = 2131165412;
    /**
     * This is the highest value in the class, 2131165413, and the end of the one-step climb that
     * began at the first field. It is still far below Integer.MAX_VALUE, 2147483647.
     */
    public static final int two_way_audio_button_width = 2131165413;
    /**
     * Declared out of order, this field holds the single value skipped between
     * cardview_default_radius (2131165270) and compat_button_inset_horizontal_material
     * (2131165272).
     */
    public static final int cc_simple_list_item_height = 2131165271;
    /**
     * The two MAX_LOGO_ fields hold the lowest values in the class, 2131165184 and 2131165185,
     * just below the first abc_ value 2131165186. Sorting the fields by value puts these two first
     * even though they are declared last.
     */
    public static final int MAX_LOGO_HEIGHT = 2131165184;
    public static final int MAX_LOGO_WIDTH = 2131165185;
}
