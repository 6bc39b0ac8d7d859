package app.ids;

import com.fenvotor.android.R;

/** The ids of the app's styles, as aapt numbers them in R. */
public final class StyleIds {
    public static final int DialogAnimation = R.style.DialogAnimation;
    public static final int standard_button_rounded = R.style.standard_button_rounded;
    public static final int timeline_time_picker = R.style.timeline_time_picker;
}
