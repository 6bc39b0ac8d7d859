package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import cloud.CloudStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part only: starts the app as the phone does (the manifest's MAIN/LAUNCHER activity,
 * the application class made by Robolectric) against the cloud stand-in, and plays a person's and
 * the phone's steps from the file that -Dsteps names, one a line (README, "Start the app"). Screens
 * change in Android's order: the old one pauses, the new one starts and resumes, then the old one
 * stops; a finished screen's caller gets its result and restarts once. After the start and after
 * each step it writes the top window to target/screens/NN.png and prints the texts of the open
 * dialogs and the screen, with the toasts, notifications and permission requests that came.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    /** One activity of the task: its controller and state, the intent that started it, its request code and caller. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;
        boolean resumed;
        boolean stopped;
        boolean destroyed;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity get() {
            return controller.get();
        }

        void pause() {
            if (resumed) held(() -> controller.pause().windowFocusChanged(false));
            resumed = false;
        }

        /** Paused, then stopped (the state saved after, as from Android 9), unless stopped already. */
        void stop() {
            pause();
            if (!stopped && !destroyed) controller.stop().saveInstanceState(new Bundle());
            stopped = true;
        }

        /** Back on top: restarted when it was stopped, then resumed and given the focus. */
        void restart(Runnable beforeResume) {
            if (stopped) controller.restart();
            stopped = false;
            beforeResume.run();
            if (!resumed) held(() -> controller.resume().topActivityResumed(true).windowFocusChanged(true));
            resumed = true;
        }

        void destroy() {
            if (resumed) controller.pause();
            if (!stopped) controller.stop();
            if (!destroyed) controller.destroy();
            resumed = false;
            stopped = destroyed = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** The task's activities, the top one first. */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> news = new ArrayList<>();
    private int shot;
    private int toastsSeen;
    private int notificationsSeen;
    private int downloadsSeen;
    private long downloadId = -1;
    private Object permissionSeen;
    private final java.util.Map<Object, Boolean> surfaces = new java.util.WeakHashMap<>();
    private NetworkInfo online;

    /** What the service mailed (a reminder, a reset code): the person's mailbox, printed as it arrives. */
    private final java.util.Set<String> mailSeen = new java.util.HashSet<>();
    private CloudStandIn cloud;

    @Test
    public void run() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        try {
            online = connectivity().getActiveNetworkInfo();
            shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
            // The phone: a camera on its back, a microphone and Wi-Fi.
            for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
                    PackageManager.FEATURE_MICROPHONE, PackageManager.FEATURE_WIFI}) {
                shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
            }
            launch();
            settle(1000);
            show("start");
            String steps = System.getProperty("steps");
            // With -Dfollow=true the run goes on after the file's last line, playing the lines added
            // to it (a person reading the screen and the mail as they go) until a line "end".
            boolean follow = Boolean.getBoolean("follow");
            for (int played = 0; steps != null; ) {
                List<String> lines = Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
                if (played == lines.size()) {
                    if (!follow) break;
                    settle(200);
                    continue;
                }
                String line = lines.get(played++).trim();
                if (line.equals("end")) break;
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    step(line);
                } catch (IllegalArgumentException e) {
                    news.add("step not done: " + e.getMessage());
                }
                show(line);
            }
        } finally {
            cloud.stop();
        }
    }

    // ---- the steps ----

    private void step(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        long settleMillis = 500;
        switch (words[0]) {
            case "tap": tap(rest); break;
            case "longpress": longPress(rest); break;
            case "touch": touch(find(rest, v -> true)); break;
            case "type": {
                String[] target = rest.split(" ", 2);
                type((TextView) find(target[0], v -> v instanceof EditText), target.length > 1 ? target[1] : "");
                break;
            }
            case "done": ((TextView) find(rest, v -> v instanceof TextView)).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "swipe": {
                int cut = rest.lastIndexOf(' ');
                swipe(find(rest.substring(0, cut), v -> true), rest.substring(cut + 1));
                break;
            }
            case "drag": drag(rest); break;
            case "pinch": {
                int cut = rest.lastIndexOf(' ');
                pinch(find(rest.substring(0, cut), v -> true), rest.substring(cut + 1).equals("out"));
                break;
            }
            case "menu": menu(rest); break;
            case "up": selectMenuItem(new RoboMenuItem(android.R.id.home)); break;
            case "back": back(); break;
            case "wait": settleMillis = rest.isEmpty() ? 2000 : Long.parseLong(rest); break;
            case "wifi": wifi(rest); break;
            case "network": network(rest.equals("on")); break;
            case "grant": permission(rest, true); break;
            case "deny": permission(rest, false); break;
            case "camera": camera(rest); break;
            case "push": push(rest); break;
            case "notification": notification(rest); break;
            case "background": background(); break;
            case "foreground": foreground(); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle(settleMillis);
    }

    /** A tap: a list row by item click, else a finger down and up on the view; an options menu item by its title. */
    private void tap(String target) {
        View view = findOrNull(target, v -> true);
        if (view == null) menu(target);
        else if (!press(view, false)) touch(view);
    }

    private void longPress(String target) {
        View view = find(target, v -> true);
        if (!press(view, true)) view.performLongClick();
    }

    /**
     * From the view up: a list row gets the item (long) click, or the first long-clickable view its
     * long click (true); a disabled control takes the finger and does nothing. Else false: a tap
     * goes through the window.
     */
    private static boolean press(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !(v instanceof AdapterView)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return true;
                }
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (!v.isEnabled()) throw new IllegalArgumentException("it is disabled");
                if (!longPress) return false;
                v.performLongClick();
                return true;
            }
        }
        return false;
    }

    /**
     * A finger down and up on the view's middle, through its window, scrolled on the screen first:
     * pressed state, touch listeners and the click come from the views.
     */
    private void touch(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, MotionEvent.ACTION_DOWN, at);
        idle(Duration.ofMillis(80));
        dispatch(view, down, MotionEvent.ACTION_UP, at);
    }

    /** A flick across most of the view, toward the direction named (left: the next page of a pager). */
    private void swipe(View view, String direction) {
        float[] c = centre(view);
        float dx = direction.equals("left") ? -0.3f * view.getWidth() : direction.equals("right") ? 0.3f * view.getWidth() : 0;
        float dy = direction.equals("up") ? -0.3f * view.getHeight() : direction.equals("down") ? 0.3f * view.getHeight() : 0;
        stroke(view, new float[] {c[0] - dx, c[1] - dy}, new float[] {c[0] + dx, c[1] + dy}, 0);
    }

    /** "drag A to B": press A, hold for a long press, move onto B, let go; "drag A X1,Y1 X2,Y2": a finger across A (percent of its size). */
    private void drag(String rest) {
        int to = rest.indexOf(" to ");
        if (to > 0) {
            View from = find(rest.substring(0, to), v -> true);
            View onto = find(rest.substring(to + 4), v -> true);
            float[] end = centre(onto);
            int[] origin = inWindow(from);
            int[] target = inWindow(onto);
            stroke(from, centre(from), new float[] {end[0] + target[0] - origin[0], end[1] + target[1] - origin[1]}, 700);
            return;
        }
        String[] parts = rest.split(" ");
        View view = find(String.join(" ", Arrays.copyOf(parts, parts.length - 2)), v -> true);
        stroke(view, point(view, parts[parts.length - 2]), point(view, parts[parts.length - 1]), 0);
    }

    private void stroke(View view, float[] from, float[] to, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, MotionEvent.ACTION_DOWN, from);
        if (holdMillis > 0) idle(Duration.ofMillis(holdMillis));
        for (int i = 1; i <= 10; i++) {
            idle(Duration.ofMillis(16));
            float f = i / 10f;
            dispatch(view, down, MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f});
        }
        dispatch(view, down, MotionEvent.ACTION_UP, to);
    }

    /** Two fingers on the view's middle moving apart (out) or together (in), 48 dp clear of the screen's edges (a drawer's edge). */
    private void pinch(View view, boolean out) {
        float[] c = centre(view);
        int[] at = inWindow(view);
        View screen = view.getRootView();
        float room = Math.min(Math.min(at[0] + c[0], screen.getWidth() - at[0] - c[0]), Math.min(at[1] + c[1], screen.getHeight() - at[1] - c[1]));
        float near = Math.min(view.getWidth(), view.getHeight()) * 0.1f;
        float far = Math.min(Math.min(view.getWidth(), view.getHeight()) * 0.45f, room - 48 * view.getResources().getDisplayMetrics().density);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            float half = out ? near + (far - near) * i / 10 : far - (far - near) * i / 10;
            float[][] fingers = {{c[0] - half, c[1] - half}, {c[0] + half, c[1] + half}};
            if (i == 0) {
                dispatch(view, down, MotionEvent.ACTION_DOWN, fingers[0]);
                dispatch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers);
            } else {
                idle(Duration.ofMillis(16));
                dispatch(view, down, MotionEvent.ACTION_MOVE, fingers);
            }
            if (i == 10) {
                dispatch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers);
                dispatch(view, down, MotionEvent.ACTION_UP, fingers[0]);
            }
        }
    }

    /** Sends a touch event at points in the view's own coordinates to the root of its window. */
    private static void dispatch(View view, long downTime, int action, float[]... points) {
        int[] offset = inWindow(view);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0] + offset[0];
            coords[i].y = points[i][1] + offset[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    private static float[] centre(View view) {
        return new float[] {view.getWidth() / 2f, view.getHeight() / 2f};
    }

    private static float[] point(View view, String percent) {
        String[] xy = percent.split(",");
        return new float[] {view.getWidth() * Float.parseFloat(xy[0]) / 100, view.getHeight() * Float.parseFloat(xy[1]) / 100};
    }

    /** The options menu's item of this title, as the overflow shows it, selected; not a disabled one. */
    private void menu(String title) {
        Activity activity = uncovered();
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && title.equalsIgnoreCase(item.getTitle().toString())) {
                if (!item.isEnabled()) throw new IllegalArgumentException("it is disabled");
                selectMenuItem(item);
                return;
            }
        }
        throw new IllegalArgumentException("nothing shows \"" + title + "\" on " + activity.getClass().getSimpleName());
    }

    private void selectMenuItem(MenuItem item) {
        uncovered().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The top screen, when no dialog or popup over it takes the taps (the action bar's too). */
    private Activity uncovered() {
        if (windows().stream().skip(1).anyMatch(AppRunner::modal)) throw new IllegalArgumentException("a dialog over the screen takes the tap");
        return top().get();
    }

    /** A dialog, or a focusable popup, takes every touch, beside it too: the windows under it get none. */
    private static boolean modal(View window) {
        int flags = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags;
        return (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
    }

    /** Types as a keyboard does: the field's text selected and deleted, then one key after another, each through its input filters. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        android.view.inputmethod.InputConnection keys = field.onCreateInputConnection(new EditorInfo());
        if (keys == null) throw new IllegalArgumentException("it takes no typing");
        keys.setSelection(0, field.length());
        keys.commitText("", 1);
        text.codePoints().forEach(key -> keys.commitText(new String(Character.toChars(key)), 1));
    }

    /** Back, through the top window as the key comes: a dialog or popup closes first, an open drawer takes it before the screen. */
    private void back() {
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // ---- the phone's part ----

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** "wifi on [SSID]": the phone on a Wi-Fi network; "wifi off": on mobile data. */
    private void wifi(String rest) {
        boolean on = rest.startsWith("on");
        ConnectivityManager cm = connectivity();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(on ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (on) shadowOf(info).setSSID("\"" + (rest.length() > 3 ? rest.substring(3).trim() : "Home") + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void network(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? online : null);
        shadowOf(connectivity()).setDefaultNetworkActive(on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Answers the app's latest permission request (CAMERA, RECORD_AUDIO, ...), as the person does in the system's dialog. */
    private void permission(String name, boolean grant) {
        String permission = name.contains(".") ? name : "android.permission." + name;
        if (grant) shadowOf(app).grantPermissions(permission);
        else shadowOf(app).denyPermissions(permission);
        for (Screen screen : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
            if (request != null && Arrays.asList(request.requestedPermissions).contains(permission)) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
                }
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                ReflectionHelpers.setField(shadowOf(screen.get()), "lastRequestedPermission", null);
                return;
            }
        }
    }

    /** What the phone's camera sees until a screen is done: "camera FILE" (an image), or "camera qr TEXT" (a QR code of that text, as printed on a camera's box). */
    private static void camera(String rest) throws Exception {
        File image = new File(rest);
        if (rest.startsWith("qr ")) {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(rest.substring(3), com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) picture.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            image = File.createTempFile("camera-sees", ".png");
            image.deleteOnExit();
            javax.imageio.ImageIO.write(picture, "png", image);
        }
        System.setProperty("vision.camera.image", image.getAbsolutePath());
    }

    /** "push TYPE HASH MESSAGE": a push message arrives (md: motion, chc: camera health), as GCM delivers it: an ordered broadcast. */
    private void push(String rest) {
        String[] parts = rest.split(" ", 3);
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", "gcm").putExtra("notificationType", parts[0])
                .putExtra("hash", parts.length > 1 ? parts[1] : "").putExtra("message", parts.length > 2 ? parts[2] : "Alert"), null);
    }

    /** Taps the newest notification, or the newest that shows this text. */
    private void notification(String text) throws Exception {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (text.isEmpty() || notificationText(all.get(i)).contains(text)) {
                all.get(i).contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + text);
    }

    private static String notificationText(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The person goes home: the top screen loses focus, pauses and stops. */
    private void background() {
        top().controller.userLeaving();
        top().stop();
    }

    /** Back to the app, or, when no screen of it is open, its icon on the home screen tapped. */
    private void foreground() {
        if (stack.isEmpty()) launch();
        else top().restart(() -> { });
    }

    /** The launcher's tap on the app's icon: its MAIN/LAUNCHER activity in a new task. */
    private void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- the system's part: the task's activities and the looper ----

    private Screen top() {
        return stack.peek();
    }

    /** Runs the main looper, its clock moving with real time, while background work answers; follows screens and services. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
            if (!stack.isEmpty()) frame(top().get().getWindow().getDecorView());
            while (followActivities() | runServices() | createSurfaces()) {
                idle(Duration.ZERO);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** A controller's step, which waits for an idle looper that an endless animation never gives: the frames wait meanwhile. */
    private static void held(Runnable step) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            step.run();
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
        long next = org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos();
        if (next != 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofNanos(Math.max(1_000_000, next - SystemClock.uptimeMillis() * 1_000_000)));
    }

    /** The display's frame: each view's scroll animation (a drawer opening or closing) moves on, as when it is drawn. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Runs the tasks due within duration, moving the clock on to the end. Each frame moves the clock
     * on by itself, so an endless animation (a spinning icon) runs its frames up to the end and waits.
     */
    private static void idle(Duration duration) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        while (SystemClock.uptimeMillis() <= end) {
            Duration next = looper.getNextScheduledTaskTime();
            if (looper.isIdle() && (next.isZero() || next.toMillis() > end)) break;
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /** Starts the activities started since, in the order the app started them, then closes the finished ones. */
    private boolean followActivities() throws Exception {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(0, next);
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult request : started) open(request.intent, request.requestCode);
        boolean changed = !started.isEmpty();
        for (Screen screen : new ArrayList<>(stack)) {
            if (screen.get().isFinishing()) {
                close(screen);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Opens an activity of the app as the system does: NEW_TASK with CLEAR_TASK closes the task first;
     * CLEAR_TOP closes the ones above an open instance and, with SINGLE_TOP, hands that instance the
     * new intent. Other intents leave the app (the browser, mail, the store).
     */
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = appActivity(intent);
        if (type == null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // the system's permission dialog: see "grant"
            news.add("opens outside the app: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getExtras()));
            return;
        }
        int flags = intent.getFlags();
        List<Screen> closed = new ArrayList<>();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            if (!stack.isEmpty()) top().pause();
            closed.addAll(stack);
            stack.clear();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(s -> s.get().getClass() == type)) {
            top().pause();
            while (top().get().getClass() != type) closed.add(stack.pop());
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                Screen target = top();
                target.restart(() -> target.controller.newIntent(intent));
                closed.forEach(Screen::destroy);
                return;
            }
            closed.add(stack.pop());
        }
        Screen caller = top();
        if (caller != null) caller.pause();
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode, caller);
        stack.push(screen);
        held(screen.controller::setup);
        idle(Duration.ofMillis(16)); // its first frame lays the window out, then it takes the focus
        held(() -> screen.controller.windowFocusChanged(true));
        screen.resumed = true;
        if (caller != null && !caller.get().isFinishing()) caller.stop();
        closed.forEach(Screen::destroy);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> appActivity(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return null;
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!app.getPackageName().equals(intent.getComponent().getPackageName())) return null;
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** A finished activity: when it was on top, the one below restarts, gets its result when it asked for one, and resumes. */
    private void close(Screen screen) {
        boolean wasTop = screen == top();
        stack.remove(screen);
        System.clearProperty("vision.camera.image"); // done with the screen (the scanner has read its code), the person lowers the phone
        if (wasTop) {
            screen.pause();
            Screen below = top();
            if (below != null) {
                below.restart(() -> {
                    if (screen.requestCode >= 0 && screen.caller == below) {
                        shadowOf(below.get()).receiveResult(screen.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                    }
                });
            }
        }
        screen.destroy();
    }

    /** The system gives each shown SurfaceView (a camera preview) its surface, as the window composes it. */
    private boolean createSurfaces() {
        if (stack.isEmpty()) return false;
        boolean created = false;
        List<View> shown = new ArrayList<>();
        for (View window : windows()) collect(window, shown);
        for (View view : shown) {
            if (!(view instanceof android.view.SurfaceView) || view instanceof android.opengl.GLSurfaceView || !view.isShown()) continue;
            android.view.SurfaceView surface = (android.view.SurfaceView) view;
            for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                if (surfaces.put(callback, Boolean.TRUE) == null) {
                    callback.surfaceCreated(surface.getHolder());
                    callback.surfaceChanged(surface.getHolder(), android.graphics.PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
                    created = true;
                }
            }
        }
        return created;
    }

    /** Runs the services the app or a receiver started (the push services), as the system does. */
    private boolean runServices() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return false;
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return true;
    }

    // ---- what the person sees ----

    /** The top activity's windows, its own first, then its dialogs and popups in the order they opened. */
    private List<View> windows() {
        if (stack.isEmpty()) throw new IllegalArgumentException("no screen of the app is open");
        Activity activity = top().get();
        List<View> windows = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        List<View> all = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(all)) {
            if (root != decor && root.isShown() && owner(root.getContext()) == activity) windows.add(root);
        }
        return windows;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private View find(String target, Predicate<View> kind) {
        View view = findOrNull(target, kind);
        if (view == null) throw new IllegalArgumentException("nothing shows \"" + target + "\" on " + top().get().getClass().getSimpleName());
        return view;
    }

    /**
     * A shown view of the top window first (not one under a dialog): "#N" is the N-th of its text fields (in the order of the
     * screen), else the view whose id has this name, else the one that shows this text (or this
     * description), exactly, then in any case.
     */
    private View findOrNull(String target, Predicate<View> kind) {
        List<View> windows = windows();
        boolean covered = false;
        for (int w = windows.size() - 1; w >= 0; w--) {
            covered |= w < windows.size() - 1 && modal(windows.get(w + 1));
            List<View> shown = new ArrayList<>();
            collect(windows.get(w), shown);
            View found = null;
            if (target.matches("#\\d+")) {
                List<View> fields = shown.stream().filter(v -> v instanceof EditText).collect(java.util.stream.Collectors.toList());
                int n = Integer.parseInt(target.substring(1));
                if (n <= fields.size()) found = fields.get(n - 1);
                else if (fields.isEmpty()) continue;
            }
            int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(target, "id", "android");
            for (View v : shown) if (found == null && id != 0 && v.getId() == id && kind.test(v)) found = v;
            // a text shown twice (a dialog's title and its button): the one that takes a tap
            for (View v : shown) if (found == null && kind.test(v) && v.isClickable() && target.equals(label(v))) found = v;
            for (View v : shown) if (found == null && kind.test(v) && inTappedRow(v) && target.equals(label(v))) found = v;
            for (View v : shown) if (found == null && kind.test(v) && target.equals(label(v))) found = v;
            for (View v : shown) if (found == null && kind.test(v) && target.equalsIgnoreCase(label(v))) found = v;
            if (found != null && covered) throw new IllegalArgumentException("\"" + target + "\" is under a dialog, which takes the tap");
            if (found != null) return found;
        }
        return null;
    }

    private static boolean inTappedRow(View v) {
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof androidx.recyclerview.widget.RecyclerView) return p.isClickable();
        }
        return false;
    }

    private static String label(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString().trim();
        if (v instanceof TextView && ((TextView) v).getHint() != null) return ((TextView) v).getHint().toString().trim();
        return v.getContentDescription() != null ? v.getContentDescription().toString().trim() : null;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Writes the top window (its dialogs over the dimmed screen) to a PNG and prints the texts shown and what came. */
    private void show(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== " + step + " -> the home screen (no screen of the app is open; \"foreground\" taps its icon)");
            return;
        }
        List<View> windows = windows();
        View root = windows.get(0);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", shot++));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        texts(root, texts, "   ");
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate(Math.max(0, (root.getWidth() - window.getWidth()) / 2f), Math.max(0, (root.getHeight() - window.getHeight()) / 2f));
            window.draw(canvas);
            canvas.restore();
            texts.append("\n   [window]");
            texts(window, texts, "     ");
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            news.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : notifications.subList(Math.min(notificationsSeen, notifications.size()), notifications.size())) {
            news.add("notification: " + notificationText(n));
        }
        notificationsSeen = notifications.size();
        // The system's downloads (the download notification a person sees)
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = downloadId + 1; downloadsSeen < downloads.getRequestCount() && id <= downloadId + 1000; id++) {
            android.app.DownloadManager.Request download = downloads.getRequest(id);
            if (download == null) continue;
            news.add("download: " + shadowOf(download).getDescription() + " " + shadowOf(download).getUri() + " to " + shadowOf(download).getDestination());
            downloadsSeen++;
            downloadId = id;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top().get()).getLastRequestedPermission();
        if (request != null && request != permissionSeen) news.add("asks for permission: " + String.join(", ", request.requestedPermissions));
        permissionSeen = request;
        for (CloudStandIn.Endpoints endpoints : cloud.endpoints) {
            if (!(endpoints instanceof cloud.CoreEndpoints)) continue;
            for (java.util.Map.Entry<String, String> mail : ((cloud.CoreEndpoints) endpoints).mail.entrySet()) {
                if (mailSeen.add(mail.toString())) news.add("mail to " + mail.getKey() + ": " + mail.getValue());
            }
        }
        System.out.println("== " + step + " -> " + top().get().getClass().getSimpleName() + " (" + png + ")" + texts);
        for (String n : news) System.out.println("   >> " + n);
        news.clear();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (text.getText().length() > 0 && text.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
                shown = "•".repeat(text.getText().length());
            }
            if (view instanceof Checkable) shown = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + shown;
            if (!shown.isBlank()) out.append('\n').append(indent).append(shown.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out, indent);
        }
    }
}
