/*
 * Drives the app's screens in Robolectric for the camera-list tests, keeping one current activity
 * and its controller instead of a stack. signIn starts the launch intent, then uses settle to idle
 * the main looper and switch to each activity the current one starts, until a view condition
 * holds. The lookup helpers read whichever activity or latest dialog is current when called, so
 * they give meaningful results only after settle.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.CloudStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A person's steps for the camera-list tests: the launcher, sign-in, leaving and returning; follows the activities started. */
public final class ScreenSteps {
    /**
     * Replaced on every start, including from inside settle, so a reference taken before a settle
     * may point at an earlier screen.
     */
    public Activity activity;
    private ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> type(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Starts the launcher and signs in with the stand-in's account. */
    public ScreenSteps signIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        // The launcher is reached when the sign-in button is present but the username field is not
        // yet.
        check(settle(() -> view("sign_in_button") != null && view("login_username") == null));
        view("sign_in_button").performClick();
        check(settle(() -> view("login_username") != null));
        ((TextView) view("login_username")).setText(CloudStandIn.USERNAME);
        ((TextView) view("login_password")).setText(CloudStandIn.PASSWORD);
        // Nothing waits after this click, so the caller must settle for the signed-in screen
        // itself.
        view("sign_in_button").performClick();
        return this;
    }

    private void start(Intent intent) throws Exception {
        // setup takes the new activity through create, start and resume; the previous controller
        // is dropped without being paused or destroyed.
        controller = Robolectric.buildActivity(type(intent), intent).setup();
        activity = controller.get();
    }

    /** The person leaves the screen for a moment and comes back to it. */
    public void leaveAndReturn() {
        // Replays the lifecycle calls in the order a screen goes through when it is left and shown
        // again.
        controller.pause().stop().restart().start().resume();
    }

    private static void check(boolean reached) {
        if (!reached) throw new AssertionError("screen not reached");
    }

    /** Idles the main looper, following started activities, until done holds (20 s at most). */
    public boolean settle(BooleanSupplier done) throws Exception {
        // On timeout it returns false instead of failing, and check turns that into an error; the
        // 20 ms sleep lets background threads post their results.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // One started intent is taken per round, and intents without a component are consumed
            // but not started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            // Checked after following, so done sees the newest screen.
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public View view(String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** The view of the latest dialog that shows text, or null. */
    public static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown; the latest one is searched even if dismissed.
        return dialog == null || dialog.getWindow() == null ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /** The view of the current screen that shows text, or null. */
    public View textView(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text still matches; the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // Every TextView adds an entry, including empty or hidden ones.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
