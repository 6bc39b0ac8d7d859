package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.CloudStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone does (the manifest's MAIN/LAUNCHER activity, the application class
 * made by Robolectric) against the cloud stand-in, and plays a person's steps from the file that
 * -Dsteps names, one a line: "tap ID", "type ID TEXT", "back", "wait [MS]" (ID is a view's id
 * name). After the start and after each step it writes the screen to target/screens/NN.png and
 * prints the screen's texts. Run: see the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screen;

    @Test
    public void run() throws Exception {
        CloudStandIn cloud = new CloudStandIn(CloudStandIn.PORT).start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            start(launch);
            settle(300);
            show("start");
            String steps = System.getProperty("steps");
            for (String line : steps == null ? List.<String>of() : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    step(line.trim().split(" ", 3));
                    show(line.trim());
                }
            }
        } finally {
            cloud.stop();
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void step(String[] words) throws Exception {
        Activity activity = stack.peek().get();
        switch (words[0]) {
            case "tap":
                find(activity, words[1]).performClick();
                break;
            case "type":
                ((TextView) find(activity, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                settle(words.length > 1 ? Long.parseLong(words[1]) : 2000);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + String.join(" ", words));
        }
        settle(300);
    }

    /** Runs the main looper while background work answers, then follows started and finished activities. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        Intent next;
        while ((next = shadowOf(stack.peek().get()).getNextStartedActivity()) != null) {
            start(next);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        return view;
    }

    private void show(String step) throws Exception {
        Activity activity = stack.peek().get();
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", screen++));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName() + " (" + png + ")" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
