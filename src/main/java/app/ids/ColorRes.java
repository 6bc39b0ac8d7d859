/*
 * Copies each color resource id from the generated R class into a constant of the same name, so
 * other code can refer to colors through this class. The values are resource ids, not ARGB colors:
 * a caller turns one into a color with a Context, for example AppLogger.getColor, which calls
 * ContextCompat.getColor. Renaming or removing a color in the resources breaks the matching line
 * here at build time.
 */
package app.ids;

import com.fenvotor.android.R;

/** The ids of the app's color resources, as aapt numbers them in R. */
public final class ColorRes {
    /**
     * Theme and footer colors.
     */
    public static final int app_theme_color = R.color.app_theme_color;
    public static final int app_theme_footer_color = R.color.app_theme_footer_color;
    /**
     * Menu text tints in three states: normal, disabled and selected.
     */
    public static final int app_menu_text_tint_color = R.color.app_menu_text_tint_color;
    public static final int app_menu_text_tint_color_disabled = R.color.app_menu_text_tint_color_disabled;
    public static final int app_menu_text_tint_color_selected = R.color.app_menu_text_tint_color_selected;
    /**
     * Background of an item in the cameras grid.
     */
    public static final int cameras_grid_view_item_background_color = R.color.cameras_grid_view_item_background_color;
    public static final int global_motion_off_state_color = R.color.global_motion_off_state_color;
    public static final int hintcolor = R.color.hintcolor;
    public static final int main_app_background_color = R.color.main_app_background_color;
    /**
     * Button fill and text colors in the normal state.
     */
    public static final int main_app_button_color_normal = R.color.main_app_button_color_normal;
    public static final int main_app_button_text_color_normal = R.color.main_app_button_text_color_normal;
    public static final int main_app_dropdown_text_enabled = R.color.main_app_dropdown_text_enabled;
    /**
     * Table view button text in five states: disabled, highlighted, normal, on and selected.
     */
    public static final int main_app_table_view_button_text_color_disabled = R.color.main_app_table_view_button_text_color_disabled;
    public static final int main_app_table_view_button_text_color_highlighted = R.color.main_app_table_view_button_text_color_highlighted;
    public static final int main_app_table_view_button_text_color_normal = R.color.main_app_table_view_button_text_color_normal;
    public static final int main_app_table_view_button_text_color_on = R.color.main_app_table_view_button_text_color_on;
    public static final int main_app_table_view_button_text_color_selected = R.color.main_app_table_view_button_text_color_selected;
    /**
     * Table view cell text and title colors.
     */
    public static final int main_app_table_view_cell_text_color = R.color.main_app_table_view_cell_text_color;
    public static final int main_app_table_view_cell_title_text_color = R.color.main_app_table_view_cell_title_text_color;
    public static final int main_app_text_field_text_color = R.color.main_app_text_field_text_color;
    /**
     * Timeline colors: center indicator, media, loaded area, the media being played and time
     * indicator text.
     */
    public static final int main_app_timeline_center_indicator_color = R.color.main_app_timeline_center_indicator_color;
    public static final int main_app_timeline_cr_media_color = R.color.main_app_timeline_cr_media_color;
    public static final int main_app_timeline_loaded_area_color = R.color.main_app_timeline_loaded_area_color;
    public static final int main_app_timeline_media_color = R.color.main_app_timeline_media_color;
    public static final int main_app_timeline_media_playing_color = R.color.main_app_timeline_media_playing_color;
    public static final int main_app_timeline_time_indicator_text_color = R.color.main_app_timeline_time_indicator_text_color;
    /**
     * Navigation bar background and icon tint.
     */
    public static final int navigation_bar_background_color = R.color.navigation_bar_background_color;
    public static final int navigation_bar_icon_tint_color_normal = R.color.navigation_bar_icon_tint_color_normal;
    /**
     * Notification background.
     */
    public static final int notification_background_color = R.color.notification_background_color;
}
