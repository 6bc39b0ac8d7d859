/*
 * Runs once after the first global layout of a CCPasswordStrength: it unregisters itself, lays out
 * the meter views, then shows the default result with fromTask false.
 */
package app.dialog;

import android.view.ViewTreeObserver;

import com.fenvotor.android.view.CCPasswordStrength;

public final class StrengthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CCPasswordStrength strength;

    public StrengthLayoutListener(CCPasswordStrength strength) {
        this.strength = strength;
    }

    @Override
    public void onGlobalLayout() {
        this.strength.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.strength.layoutMeterViews();
        this.strength.showResult(CCPasswordStrength.Companion.getDefaultResult(), false);
    }
}
