package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cloud.CloudStandIn;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/** Test steps shared by the screen tests: the stand-in, wait for a state, follow a started screen, read a dialog. */
public final class Screens {
    /** The cloud stand-in for one test: {@code @Rule public Screens.Cloud cloud = new Screens.Cloud();} */
    public static class Cloud extends ExternalResource {
        public CloudStandIn stand;

        @Override
        protected void before() throws Exception {
            stand = new CloudStandIn(CloudStandIn.PORT).start();
        }

        @Override
        protected void after() {
            stand.stop();
        }
    }

    /** Idles the main looper while background tasks answer, until the state is reached (20 s at most). */
    public static void await(BooleanSupplier state) {
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (state.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("state not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity starts, once it starts one. */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the dialog on screen, "" without one. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
