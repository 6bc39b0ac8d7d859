package app.ids;

import com.fenvotor.android.R;

/** The ids of the app's animation resources, as aapt numbers them in R. */
public final class AnimRes {
    public static final int fadein = R.anim.fadein;
    public static final int fadeout = R.anim.fadeout;
    public static final int push_down_out = R.anim.push_down_out;
    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_right_out = R.anim.push_right_out;
    public static final int push_up_in = R.anim.push_up_in;
}
