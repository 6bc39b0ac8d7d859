/*
 * Defines eleven named int constants whose values cover 2130903040 through 2130903050 with no
 * repeats. The fields are not declared in value order: the lowest value is on the fourth field.
 */
package app.ids;

public final class ArrayIds {
    public static final int hanwha_techwin_wisestream_values = 2130903041;
    public static final int md_area_colors = 2130903042;
    /**
     * This field takes the top value, 2130903050. The fields after it fill 2130903043 to
     * 2130903049.
     */
    public static final int wireless_encrypt_type = 2130903050;
    public static final int cameras_period_selector_values_hours = 2130903040;
    public static final int schedule_day_of_week = 2130903043;
    public static final int schedule_entry_hours = 2130903044;
    public static final int schedule_entry_hours_24 = 2130903045;
    public static final int schedule_entry_minutes = 2130903046;
    public static final int timeline_period_selector_values_mins = 2130903047;
    public static final int user_registration_timezones = 2130903048;
    public static final int user_registration_timezones_values = 2130903049;
}
