/*
 * Shows a password strength meter of five stacked bars colored by a score, and passes each result
 * to an optional listener. checkPassword cancels any pending PasswordStrengthTask, answers short
 * passwords at once with the shared DEFAULT_RESULT, and otherwise creates a new task with this
 * view, the password and the extra user inputs. showResult stores the result, repaints the bars,
 * clears the task and calls the listener. initialize fills the score-to-color map and creates the
 * bars, and layoutMeterViews sizes and places them from the view's current height and width.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.dialog.PasswordStrengthTask;
import app.dialog.StrengthLayoutListener;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.camera.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CCPasswordStrength extends CCView {
    /**
     * Built once when the class loads, so SessionManager must already hold a context by then; its
     * message is the localized minPasswordSizeNotMet string.
     */
    public static final PasswordStrengthResult DEFAULT_RESULT;
    public static final Companion Companion = new Companion(null);
    public final int colorTooWeak = Color.argb(255, 255, 0, 0);
    public final int colorWeak = Color.argb(255, 255, 165, 0);
    public final int colorAverage = Color.argb(255, 255, 255, 0);
    public final int colorGood = Color.argb(255, 255, 255, 0);
    public final int colorStrong = Color.argb(255, 0, 255, 0);
    /**
     * Starts as DEFAULT_RESULT and is replaced by every showResult call.
     */
    public PasswordStrengthResult latestResult = DEFAULT_RESULT;
    public PasswordStrengthListener listener;
    /**
     * Maps scores 0 to 4 to bar colors; it is filled by initialize, and showResult relies on each
     * score being one of these keys.
     */
    public HashMap<Integer, Integer> meterColors = new HashMap<>();
    /**
     * Holds the five bars in bottom-to-top order, with index 0 as the lowest bar placed by
     * layoutMeterViews.
     */
    public ArrayList<View> meterViews = new ArrayList<>();
    /**
     * Holds the pending check; checkPassword and showResult both set it back to null.
     */
    public PasswordStrengthTask task;

    public static final class Companion {
        private Companion() {
        }

        public final PasswordStrengthResult getDefaultResult() {
            return CCPasswordStrength.DEFAULT_RESULT;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    static {
        String[] strArr = new String[0];
        // The message is resolved through the global SessionManager context because a static
        // initializer has no view context.
        SessionManager instance = SessionManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "Model.getInstance()");
        String string = instance.getContext().getString(StringResources.minPasswordSizeNotMet);
        Intrinsics.checkExpressionValueIsNotNull(string, "Model.getInstance().cont\u2026ng.minPasswordSizeNotMet)");
        DEFAULT_RESULT = new PasswordStrengthResult("", strArr, 0, false, string);
    }

    public CCPasswordStrength(Context context) {
        this(context, null);
    }

    public CCPasswordStrength(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCPasswordStrength(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final PasswordStrengthListener getListener() {
        return this.listener;
    }

    public final void setListener(PasswordStrengthListener passwordStrengthListener) {
        this.listener = passwordStrengthListener;
    }

    public final int getColor_TooWeak() {
        return this.colorTooWeak;
    }

    public final int getColor_Weak() {
        return this.colorWeak;
    }

    public final int getColor_Average() {
        return this.colorAverage;
    }

    public final int getColor_Good() {
        return this.colorGood;
    }

    public final int getColor_Strong() {
        return this.colorStrong;
    }

    public final PasswordStrengthTask getTask() {
        return this.task;
    }

    public final void setTask(PasswordStrengthTask passwordStrengthTask) {
        this.task = passwordStrengthTask;
    }

    public final HashMap<Integer, Integer> getMeterColors() {
        return this.meterColors;
    }

    public final void setMeterColors(HashMap<Integer, Integer> hashMap) {
        Intrinsics.checkParameterIsNotNull(hashMap, "<set-?>");
        this.meterColors = hashMap;
    }

    public final ArrayList<View> getMeterViews() {
        return this.meterViews;
    }

    public final void setMeterViews(ArrayList<View> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.meterViews = arrayList;
    }

    public final PasswordStrengthResult getLatestResult() {
        return this.latestResult;
    }

    public final void setLatestResult(PasswordStrengthResult passwordStrengthResult) {
        Intrinsics.checkParameterIsNotNull(passwordStrengthResult, "<set-?>");
        this.latestResult = passwordStrengthResult;
    }

    /**
     * Starts a new strength check and drops any earlier one first, so only the latest password can
     * report. userInputs is passed to the task unchecked.
     */
    public final void checkPassword(String password, String[] userInputs) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        PasswordStrengthTask passwordStrengthTask = this.task;
        if (passwordStrengthTask != null) {
            if (passwordStrengthTask == null) {
                Intrinsics.throwNpe();
            }
            // The old task is cancelled with interruption allowed before the field is cleared, so
            // its work is abandoned.
            passwordStrengthTask.cancel(true);
            this.task = null;
        }
        // Passwords shorter than 8 characters get the default result without a check
        if (password.length() < 8) {
            // Short input repaints the meter from DEFAULT_RESULT, calls the listener's onResult
            // with isPwned false and leaves task null. For example, "abc1234" (7 characters) stops
            // here, while "abc12345" starts a task.
            showResult(DEFAULT_RESULT, false);
            return;
        }
        PasswordStrengthListener passwordStrengthListener = this.listener;
        if (passwordStrengthListener != null) {
            // The listener hears onFailed each time a real check begins, before the task is
            // created.
            passwordStrengthListener.onFailed();
        }
        this.task = new PasswordStrengthTask(this, password, userInputs);
    }

    /**
     * Applies a finished result: it is stored, the bars are repainted, task is cleared, and the
     * result and isPwned go to the listener.
     */
    public final void showResult(PasswordStrengthResult result, boolean isPwned) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        setLatestResult(result);
        Iterator it = this.meterViews.iterator();
        int i = 0;
        // Bars up to the score take the score's color, the rest stay transparent
        while (it.hasNext()) {
            View v = (View) it.next();
            // Bar i is lit when i is at most the score. With score 2, bars 0, 1 and 2 take
            // meterColors[2] and bars 3 and 4 become transparent; a score outside 0 to 4 yields
            // null here, and the not-null check then throws.
            Integer value = i < result.score + 1 ? (Integer) this.meterColors.get(Integer.valueOf(result.score)) : Integer.valueOf(Color.TRANSPARENT);
            Intrinsics.checkExpressionValueIsNotNull(value, "if (index < (result.scor\u2026!! else Color.TRANSPARENT");
            // Repaints the bar through CCView.skin with the chosen fill, passing the same other
            // arguments that initialize used when it created the bars.
            CCView.skin(v, value.intValue(), (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            i++;
        }
        this.task = null;
        PasswordStrengthListener passwordStrengthListener = this.listener;
        if (passwordStrengthListener != null) {
            passwordStrengthListener.onResult(result, isPwned);
        }
    }

    @Override
    public int layoutRes() {
        return LayoutIds.cc_password_strength;
    }

    /**
     * The one-time setup runs only when configuration is null; with a non-null configuration only
     * the superclass runs.
     */
    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);
        if (configuration == null) {
            // Keys 0 to 4 are the scores that showResult looks up; scores 2 and 3 map to the same
            // yellow value.
            this.meterColors.put(Integer.valueOf(0), Integer.valueOf(getColor_TooWeak()));
            this.meterColors.put(Integer.valueOf(1), Integer.valueOf(getColor_Weak()));
            this.meterColors.put(Integer.valueOf(2), Integer.valueOf(getColor_Average()));
            this.meterColors.put(Integer.valueOf(3), Integer.valueOf(getColor_Good()));
            this.meterColors.put(Integer.valueOf(4), Integer.valueOf(getColor_Strong()));
            // Each bar starts with fill 0, which is fully transparent, and is added both as a
            // child view and to meterViews in bottom-to-top order.
            View meter1 = new View(getContext());
            CCView.skin(meter1, 0, (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            addView(meter1);
            View meter2 = new View(getContext());
            CCView.skin(meter2, 0, (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            addView(meter2);
            View meter3 = new View(getContext());
            CCView.skin(meter3, 0, (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            addView(meter3);
            View meter4 = new View(getContext());
            CCView.skin(meter4, 0, (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            addView(meter4);
            View meter5 = new View(getContext());
            CCView.skin(meter5, 0, (float) 0, (int) CCView.getScreenDensity(), CCView.BorderColor());
            addView(meter5);
            this.meterViews.add(meter1);
            this.meterViews.add(meter2);
            this.meterViews.add(meter3);
            this.meterViews.add(meter4);
            this.meterViews.add(meter5);
            // A global layout listener built with this view is registered once the bars exist;
            // layoutMeterViews needs the measured height and width to place them.
            getViewTreeObserver().addOnGlobalLayoutListener(new StrengthLayoutListener(this));
        }
    }

    /**
     * Puts every bar at x 0 with the full width and shares the height equally among the bars,
     * counting from the bottom.
     */
    public final void layoutMeterViews() {
        // Stack the meter bars from the bottom up, each taking an equal share of the height
        float itemHeight = ((float) getHeight()) / ((float) this.meterViews.size());
        Iterator it = this.meterViews.iterator();
        int i = 0;
        // Each bar's height is truncated to an int, so a share of 20.6 px becomes 20 px.
        while (it.hasNext()) {
            ((View) it.next()).setX((float) 0);
            ((View) this.meterViews.get(i)).setY(((float) getHeight()) - (((float) (i + 1)) * itemHeight));
            ((View) this.meterViews.get(i)).setLayoutParams(new ConstraintLayout.LayoutParams(getWidth(), (int) itemHeight));
            i++;
        }
    }
}
