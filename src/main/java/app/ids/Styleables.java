/*
 * Mirrors two styleable groups from R. Each int[] is the attribute set to pass to
 * obtainStyledAttributes, and each int beside it is the index of one attribute inside the
 * TypedArray that call returns.
 */
package app.ids;

import com.fenvotor.android.R;

/** The app's styleable attribute arrays and their indexes, as aapt makes them in R. */
public final class Styleables {
    /**
     * Two attributes for the secure text entry toggle button, off and on.
     */
    public static final int[] CCEditText = R.styleable.CCEditText;
    public static final int CCEditText_toggleSecureTextEntryButtonOff = R.styleable.CCEditText_toggleSecureTextEntryButtonOff;
    public static final int CCEditText_toggleSecureTextEntryButtonOn = R.styleable.CCEditText_toggleSecureTextEntryButtonOn;
    /**
     * Five pulse attributes, each read from the TypedArray by one of the indexes below.
     */
    public static final int[] Pulsator4Droid = R.styleable.Pulsator4Droid;
    public static final int Pulsator4Droid_pulse_color = R.styleable.Pulsator4Droid_pulse_color;
    public static final int Pulsator4Droid_pulse_count = R.styleable.Pulsator4Droid_pulse_count;
    public static final int Pulsator4Droid_pulse_duration = R.styleable.Pulsator4Droid_pulse_duration;
    public static final int Pulsator4Droid_pulse_interpolator = R.styleable.Pulsator4Droid_pulse_interpolator;
    public static final int Pulsator4Droid_pulse_repeat = R.styleable.Pulsator4Droid_pulse_repeat;
}
