package app.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ids.ViewIds;
import cloud.CloudStandIn;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Test support for the drawer's jobs: starts the cloud stand-in, signs in from the launcher as a
 * person does, and follows the activities the app starts and finishes.
 */
public final class DrawerSession {
    public final CloudStandIn cloud;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public DrawerSession() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
    }

    public void stop() {
        cloud.stop();
    }

    /** Welcome → sign in as demo, until the camera list (a drawer activity) shows with its rows enabled. */
    public BaseDrawerActivity signIn() throws Exception {
        start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.fenvotor.android.controller.activity.LaunchActivity.class));
        idle(() -> top().findViewById(ViewIds.sign_in_button) != null);
        click(ViewIds.sign_in_button);
        idle(() -> top().findViewById(ViewIds.login_username) != null);
        ((TextView) top().findViewById(ViewIds.login_username)).setText(CloudStandIn.USERNAME);
        ((TextView) top().findViewById(ViewIds.login_password)).setText(CloudStandIn.PASSWORD);
        click(ViewIds.sign_in_button);
        idle(() -> top() instanceof BaseDrawerActivity && ((BaseDrawerActivity) top()).userEmailsLoaded);
        return (BaseDrawerActivity) top();
    }

    /** Taps the drawer row that shows this text. */
    public void tapDrawerRow(String text) throws Exception {
        ListView list = top().findViewById(ViewIds.navList);
        BaseDrawerActivity drawer = (BaseDrawerActivity) top();
        idle(() -> row(list, text) >= 0);
        int pos = row(list, text);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(() -> true);
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text) && list.getAdapter().isEnabled(i)) return i;
        }
        return -1;
    }

    public Activity top() {
        return stack.peek().get();
    }

    public void start(Intent intent) throws Exception {
        stack.push(app.AppSteps.setUp(intent));
    }

    public void click(int id) throws Exception {
        top().findViewById(id).performClick();
        follow();
    }

    /** Runs the main looper (and follows activities) until the condition holds; fails after 20 s. */
    public void idle(BooleanSupplier until) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (until.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached; screen: " + texts(top().getWindow().getDecorView()));
            Thread.sleep(20);
        }
    }

    /** As idle, the main looper's clock moving 100 ms a round (for the app's delayed posts). */
    public void run(BooleanSupplier until) throws Exception {
        idle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return until.getAsBoolean();
        });
    }

    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(top()).getNextStartedActivity()) != null) start(next);
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    /** Whether a showing dialog holds a view of this id. */
    public static boolean dialogShows(int id) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return true;
        }
        return false;
    }

    /** A view of the dialog shown last (an AlertDialog or one of the app's CCDialog fragments). */
    public static <T extends View> T inDialog(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        View view = null;
        for (int i = shown.size() - 1; i >= 0 && view == null; i--) {
            if (shown.get(i).isShowing()) view = shown.get(i).findViewById(id);
        }
        if (view == null) throw new AssertionError("no such view in a dialog");
        @SuppressWarnings("unchecked") T typed = (T) view;
        return typed;
    }

    /** The first view of this type under a view, depth first. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
