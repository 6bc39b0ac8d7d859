/*
 * Defines seventeen named int constants whose values cover 2131034112 through 2131034128, one
 * value each. That is 128 - 112 + 1 = 17, so there are no gaps and no repeats.
 */
package app.ids;

public final class BoolIds {
    public static final int RETRIEVE_IMAGES = 2131034121;
    public static final int TIME_PICKER_DARK_THEME = 2131034123;
    public static final int abc_action_bar_embed_tabs = 2131034124;
    public static final int abc_allow_stacked_button_bar = 2131034125;
    public static final int abc_config_actionMenuItemAllCaps = 2131034126;
    public static final int mtrl_btn_textappearance_all_caps = 2131034128;
    /**
     * From here the values restart at the class minimum, 2131034112, and rise by one to
     * 2131034120. The last two fields then fill the gaps at 2131034122 and 2131034127.
     */
    public static final int ALLOW_INSECURE_CONNECTION = 2131034112;
    public static final int APP_MENU_TINT_IMAGES = 2131034113;
    public static final int APP_MENU_USE_FA = 2131034114;
    public static final int APP_RATING_SUPPORTED = 2131034115;
    public static final int FENVOTOR_NEWSLETTER_SUPPORTED = 2131034116;
    public static final int DELETE_MENU_ITEM_TINT_IMAGE = 2131034117;
    public static final int GOOGLE_ANALYTICS_ENABLED = 2131034118;
    public static final int NAVIGATION_MENU_TINT_IMAGES = 2131034119;
    public static final int RESELLER_APP = 2131034120;
    public static final int SIGNUP_SUPPORTED = 2131034122;
    public static final int isTablet = 2131034127;
}
