package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.LaunchActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A person's steps from the launcher, for the job tests: sign in, tap, type, follow started screens. */
public final class AppSteps {
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the launcher and signs in with the stand-in's account; the top screen is then the cameras' list. */
    public static AppSteps signIn(String username, String password) throws Exception {
        AppSteps app = new AppSteps();
        app.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LaunchActivity.class));
        app.follow();
        app.tap("sign_in_button");
        app.follow();
        app.type("login_username", username);
        app.type("login_password", password);
        app.tap("sign_in_button");
        app.follow();
        return app;
    }

    public Activity top() {
        return stack.peek().get();
    }

    public void start(Intent intent) throws Exception {
        stack.push(setUp(intent));
        idle();
    }

    /** Builds the activity the intent names and takes it to resumed, as the system starts it. */
    public static ActivityController<? extends Activity> setUp(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for the top screen to start another, and starts it. */
    public Activity follow() throws Exception {
        until(() -> shadowOf(top()).peekNextStartedActivity() != null);
        start(shadowOf(top()).getNextStartedActivity());
        return top();
    }

    public View view(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View view = top().getWindow().getDecorView().findViewById(id);
        assertTrue("no view " + idName + " on " + top(), view != null);
        return view;
    }

    public void tap(String idName) {
        view(idName).performClick();
        idle();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background tasks answer, until the state is reached (20 s at most). */
    public static void until(BooleanSupplier reached) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        idle();
        while (!reached.getAsBoolean()) {
            assertTrue("state not reached in 20 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
