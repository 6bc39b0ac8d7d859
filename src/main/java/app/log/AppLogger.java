/*
 * Static helpers only. The protected constructor leaves room for subclasses. Apart from the
 * preferences file, no state is kept: the auth token and device id live in the private app_session
 * preferences. Many methods are aliases of one implementation. Debug logs end in Log.d and errors
 * in Log.e, and the header and username getters return the stored token. The label helpers share
 * lookup, and the centering helpers share getCenter and setViewCenter. The Context and Resources
 * arguments of the log overloads are not used.
 */
package app.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.StringResources;
import app.ref.ActivityViewLazy;
import app.ref.ViewLazy;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's grab-bag helper: logging through android.util.Log, the session's auth token and device
 * id (kept in the app's preferences), null-safe reads over org.json, colours, lazy view binding,
 * field labels from string resources, and small view geometry.
 */
public class AppLogger {

    /**
     * Preferences file name; changing it starts from an empty file, so the stored token and device
     * id would be lost and a new id made.
     */
    private static final String PREFS = "app_session";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_DEVICE_ID = "device_id";

    protected AppLogger() {
    }

    /* ---------------- logging ---------------- */

    public static void log(Context context, String tag, String message) {
        // The context is ignored; same as the two-argument form.
        log(tag, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null tag or message into the text "null", so a null never reaches
        // Log.d.
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void log(Object value) {
        // Logs any object under the fixed tag DEBUG_LOG.
        log("DEBUG_LOG", String.valueOf(value));
    }

    public static void debug(Context context, String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void logError(Context context, String tag, String message) {
        // Error level; the context is ignored.
        Log.e(String.valueOf(tag), String.valueOf(message));
    }

    public static void logException(String tag, String where, Throwable e) {
        // Log.e appends the throwable's stack trace to the message.
        Log.e(String.valueOf(tag), String.valueOf(where), e);
    }

    public static void logError(String tag, String where, Throwable e) {
        logException(tag, where, e);
    }

    public static void logFromResources(Resources resources, String tag, String message) {
        log(tag, message);
    }

    /** Logs the message as an error when the condition fails; it never throws. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            // Only logs under the AppLogger tag; execution goes on after a failed check.
            Log.e("AppLogger", "Check failed: " + message);
        }
    }

    public static void assertCondition(boolean condition, String message) {
        // Same as check: a false condition is logged, never thrown.
        check(condition, message);
    }

    public static void verify(boolean condition, String message) {
        check(condition, message);
    }

    /** The path of the app's log file in its private files folder. */
    public static String getLogFile(Context context) {
        // Only builds the path; no file is created here.
        File dir = context.getFilesDir();
        return dir == null ? null : new File(dir, "app.log").getAbsolutePath();
    }

    public static <T> T checkNotNull(T value, String message) {
        // Unlike check, this throws, with message as the exception text.
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /* ---------------- auth token and device id ---------------- */

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The token stored at login, or null when logged out. */
    public static String getAuthToken(Context context) {
        // A null context gives null; setAuthToken has no such guard and needs a context.
        return context == null ? null : prefs(context).getString(KEY_AUTH_TOKEN, null);
    }

    /** Stores the token given at login; null removes it (log out). */
    public static void setAuthToken(Context context, String token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(KEY_AUTH_TOKEN);
        } else {
            editor.putString(KEY_AUTH_TOKEN, token);
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getAuthToken right after sees the new token.
        editor.apply();
    }

    public static void setToken(Context context, String token) {
        setAuthToken(context, token);
    }

    public static String getToken(Context context) {
        return getAuthToken(context);
    }

    /** The value of the Authorization header: the token itself. */
    public static String getAuthHeader(Context context) {
        return getAuthToken(context);
    }

    /**
     * Aliases of getAuthToken: each returns the bare token with no scheme prefix.
     */
    public static String getAuthorizationHeader(Context context) {
        return getAuthToken(context);
    }

    public static String getAuthorization(Context context) {
        return getAuthToken(context);
    }

    public static String authorizationHeader(Context context) {
        return getAuthToken(context);
    }

    /** The account credential pair checked before a request: the session token ... */
    public static String getUsername(Context context) {
        return getAuthToken(context);
    }

    /** ... and the device id it was issued to. */
    public static String getPassword(Context context) {
        return getDeviceId(context);
    }

    /** The device id, made once (a random UUID) and kept; null without a context. */
    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = prefs(context);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        // The method is synchronized on the class, so two first calls cannot each create and store
        // a different id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // Stored once; every later call reads the same id until the app's data is cleared.
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static String deviceId(Context context) {
        return getDeviceId(context);
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName as declared in the manifest; null if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /* ---------------- JSON reads (null when absent) ---------------- */

    public static Object getValue(JSONObject json, String key) {
        // opt gives null for a missing key, and JSONObject.NULL is mapped to null too, so callers
        // see one kind of absent.
        Object value = json == null ? null : json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public static String getString(JSONObject json, String key) {
        Object value = getValue(json, key);
        // Any type is turned into text: a number 5 gives "5", and a nested object gives its JSON
        // text.
        return value == null ? null : value.toString();
    }

    public static Integer getInteger(JSONObject json, String key) {
        Object value = getValue(json, key);
        if (value instanceof Number) {
            // Numbers are truncated: 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // Strings are trimmed first: " 42 " gives 42, while "4.2" or "abc" throw and give
            // null.
            return value == null ? null : Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Like getInteger, but 0 when absent. */
    public static int getInt(JSONObject json, String key) {
        Integer value = getInteger(json, key);
        // A stored 0 and an absent key both give 0.
        return value == null ? 0 : value;
    }

    public static int readInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = getValue(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.valueOf on text: "true" in any case gives true, and anything else, "1" included,
        // gives false.
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        // null when the key is missing or its value is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject readObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        // null when the index is out of range or the element is not an object.
        return array == null ? null : array.optJSONObject(index);
    }

    /** A new array holding the same elements; null for null. */
    public static JSONArray copyArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        JSONArray copy = new JSONArray();
        // A shallow copy: nested objects and arrays are the same instances in both arrays.
        for (int i = 0; i < array.length(); i++) {
            copy.put(array.opt(i));
        }
        return copy;
    }

    public static void putValue(JSONObject json, String key, Object value) {
        try {
            // A JSONException, for example a null key or a non-finite number, is logged and the
            // object is left unchanged.
            json.put(key, value);
        } catch (JSONException e) {
            logError(null, "AppLogger", e.getMessage());
        }
    }

    public static void putJsonObject(JSONArray array, int index, JSONObject value) {
        try {
            // An index past the end pads the array with nulls; a negative index throws and is only
            // logged.
            array.put(index, value);
        } catch (JSONException e) {
            logError(null, "AppLogger", e.getMessage());
        }
    }

    /* ---------------- colours ---------------- */

    public static int getColor(Context context, int colorRes) {
        // ContextCompat resolves the color against the context's theme on every API level.
        return ContextCompat.getColor(context, colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getThemeColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    /** The colour with its alpha multiplied by alpha. */
    public static int withAlpha(int color, float alpha) {
        // alpha is meant to be from 0 to 1. Example: a fully opaque color (255) with 0.5 gives
        // round(127.5) = 128.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The colour with red, green and blue multiplied by factor; alpha is kept. */
    public static int scaleColor(int color, float factor) {
        // Each channel is capped at 255. Example: red 200 with factor 1.5 gives 300, capped to
        // 255; factor 0.5 gives 100.
        return Color.argb(Color.alpha(color), Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)), Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /* ---------------- view binding ---------------- */

    @SuppressWarnings("unchecked")
    public static <V extends View> Lazy<V> bindView(Activity activity, int viewId) {
        // Kotlin's lazy runs the initializer only on the first read of value, so the binding can
        // be a field made before the layout exists. The unchecked cast lets the caller pick V; a
        // wrong type fails only where the view is used.
        return (Lazy<V>) LazyKt.lazy(new ActivityViewLazy(activity, viewId));
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> Lazy<V> bindView(RecyclerView.ViewHolder holder, int viewId) {
        // Looks the view up inside the holder's itemView rather than an activity.
        return (Lazy<V>) LazyKt.lazy(new ViewLazy(holder.itemView, viewId));
    }

    /* ---------------- labels from string resources ---------------- */

    /**
     * The string resource prefix + name [+ "_" + identifier with spaces as underscores], or
     * fallback when there is no such resource (or no context).
     */
    private static String lookup(Context context, String prefix, String name, String identifier, String fallback) {
        // With no context or name there is nothing to look up, so the fallback is returned.
        if (context == null || name == null) {
            return fallback;
        }
        StringBuilder key = new StringBuilder(prefix).append(name);
        // Example: prefix Field_Label_, name ssid and identifier "Main Wifi" give the key
        // Field_Label_ssid_Main_Wifi.
        if (identifier != null && identifier.length() > 0) {
            key.append('_').append(identifier.replace(' ', '_'));
        }
        Resources res = context.getResources();
        // getIdentifier returns 0 when no string has that name, which selects the fallback.
        int id = res.getIdentifier(key.toString(), "string", context.getPackageName());
        return id != 0 ? res.getString(id) : fallback;
    }

    private static String nameOrIdentifier(String name, String identifier) {
        // An empty identifier counts as absent.
        return identifier != null && identifier.length() > 0 ? identifier : name;
    }

    /** Field_Label_<name>[_<identifier>]; else the identifier, or else the field name. */
    public static String fieldLabel(Context context, String fieldName, String identifier) {
        // Example: fieldLabel(context, "port", null) looks up Field_Label_port and returns "port"
        // if no such string exists.
        return lookup(context, "Field_Label_", fieldName, identifier, nameOrIdentifier(fieldName, identifier));
    }

    public static String formatSelectorKey(Context context, String fieldName, String identifier) {
        // Same key and fallback as fieldLabel.
        return lookup(context, "Field_Label_", fieldName, identifier, nameOrIdentifier(fieldName, identifier));
    }

    public static String describeField(Context context, String fieldName, String identifier) {
        // Descriptor strings use the Field_Descriptor_ prefix with the same fallback.
        return lookup(context, "Field_Descriptor_", fieldName, identifier, nameOrIdentifier(fieldName, identifier));
    }

    /** Field_Option_<field>_<value>[_<identifier>]; else the identifier, or else the value. */
    public static String optionLabel(Context context, String fieldName, String value, String identifier) {
        // Example: field mode and value auto give the key Field_Option_mode_auto; the fallback is
        // the value, or the identifier when one is given.
        return lookup(context, "Field_Option_", fieldName + "_" + value, identifier, nameOrIdentifier(value, identifier));
    }

    public static String describeOption(Context context, String fieldName, String value, String identifier) {
        return optionLabel(context, fieldName, value, identifier);
    }

    public static String formatLabel(Context context, String fieldName, String value, String identifier) {
        return optionLabel(context, fieldName, value, identifier);
    }

    public static String buttonLabel(Context context, String name, String identifier) {
        // Button strings use the Button_Text_ prefix.
        return lookup(context, "Button_Text_", name, identifier, nameOrIdentifier(name, identifier));
    }

    public static String getDisplayName(Context context, String name, String identifier) {
        return buttonLabel(context, name, identifier);
    }

    /** Section_Label_<title>[_<identifier>], or the title itself when untranslated. */
    public static String localize(Context context, String title, String identifier) {
        // Unlike the other labels, the fallback is the title even when an identifier is given.
        return lookup(context, "Section_Label_", title, identifier, title);
    }

    public static String formatCameraTitle(Context context, String title, String subtitle) {
        // Example: "Door" and "Back" give "Door - Back"; a null or empty subtitle gives "Door".
        return subtitle == null || subtitle.length() == 0 ? title : title + " - " + subtitle;
    }

    /**
     * Shows the camera test results (the "...Result" entries, "1" = passed) in an alert; message,
     * when given, is added below them. listener runs when the dialog's OK is pressed.
     */
    public static void showResultDialog(Activity activity, Map<String, ?> values, String message, DialogInterface.OnClickListener listener) {
        // Does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        if (values != null) {
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                // Only keys ending in Result are shown, in the map's iteration order; other
                // entries are skipped.
                if (entry.getKey() != null && entry.getKey().endsWith("Result")) {
                    // Cuts the six letters of Result: "PingResult" with value 1 gives "Ping: OK".
                    // String.valueOf lets both the number 1 and the text "1" pass.
                    body.append(entry.getKey().substring(0, entry.getKey().length() - 6))
                            .append(": ").append("1".equals(String.valueOf(entry.getValue())) ? "OK" : "FAILED").append('\n');
                }
            }
        }
        if (message != null) {
            body.append(message);
        }
        // trim drops the trailing newline left by the last result line.
        new AlertDialog.Builder(activity)
                .setTitle(StringResources.label_network_test_results)
                .setMessage(body.toString().trim())
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void logResult(Activity activity, Map<String, ?> values, String message, DialogInterface.OnClickListener listener) {
        showResultDialog(activity, values, message, listener);
    }

    /* ---------------- view geometry ---------------- */

    public static Point getCenter(View view) {
        // A view not laid out yet (a drag's lifted cell, just made) has its size in its params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Example: width 0 with params.width 120 uses 120; MATCH_PARENT or WRAP_CONTENT are not
        // above 0, so the width stays 0.
        int width = view.getWidth() == 0 && params != null && params.width > 0 ? params.width : view.getWidth();
        int height = view.getHeight() == 0 && params != null && params.height > 0 ? params.height : view.getHeight();
        // getX includes translation. Example: x 10 and width 120 give a center x of 70.
        return new Point(Math.round(view.getX() + width * 0.5f), Math.round(view.getY() + height * 0.5f));
    }

    public static Point getCenter(Rect rect) {
        // Rect's integer centre: (left + right) / 2, rounded down.
        return new Point(rect.centerX(), rect.centerY());
    }

    /** The centre of the view's frame in its parent. */
    public static Point boundsOf(View view) {
        return getCenter(view);
    }

    /** Places the view so that its centre is at point. */
    public static void setViewCenter(View view, Point point) {
        // Uses the measured size only, so the view should already be laid out; with width 0 the
        // view's top-left lands on point.
        view.setX(point.x - view.getWidth() * 0.5f);
        view.setY(point.y - view.getHeight() * 0.5f);
    }

    public static void setViewOffset(View view, Point center) {
        setViewCenter(view, center);
    }

    public static void applyOffset(View view, Point center) {
        setViewCenter(view, center);
    }

    public static Point addPoints(Point a, Point b) {
        // Returns a new Point; the inputs are not changed.
        return new Point(a.x + b.x, a.y + b.y);
    }

    /** The point origin moved by offset. */
    public static Point offsetBetween(Point origin, Point offset) {
        return addPoints(origin, offset);
    }

    public static void removeFromParent(View view) {
        // A null view, or one with no ViewGroup parent, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
