/*
 * Reads and writes single values in Android SharedPreferences, by default in the file named
 * SHARED_PREFERENCES_FILE, using the Context held by SessionManager.instance, which must be set
 * before any call. get and put check their arguments and delegate to getFromFile and putToFile.
 * Those open the file and hand every write to saveValue, and a read of a missing key with a
 * default writes that default back.
 */
package app.ref;

import android.content.Context;
import android.content.SharedPreferences;

import app.camera.session.SessionManager;
import kotlin.jvm.internal.Intrinsics;
import app.log.AppLogger;

import java.util.Arrays;
import java.util.Set;

public final class PrefsStore {
    public static final PrefsStore INSTANCE = new PrefsStore();

    /**
     * defaultValue must be non-null, so through this method a missing key always comes back as the
     * default and gets saved. The result is an unchecked cast to T, so asking for the wrong type
     * fails with ClassCastException where the caller uses the value.
     */
    public final <T> T get(String key, Object defaultValue) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        if (defaultValue == null) {
            Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
            throw null;
        }
        return getFromFile("SHARED_PREFERENCES_FILE", key, defaultValue);
    }

    /**
     * A null value throws before anything is written, so put cannot remove a key.
     */
    public final void put(String key, Object value) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        if (value == null) {
            Intrinsics.checkNotNullParameter(value, "value");
            throw null;
        }
        putToFile("SHARED_PREFERENCES_FILE", key, value);
    }

    public final <T> T getFromFile(String filename, String key, Object defaultValue) {
        if (filename == null) {
            Intrinsics.checkNotNullParameter(filename, "filename");
            throw null;
        }
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        SessionManager model = SessionManager.instance;
        Intrinsics.checkExpressionValueIsNotNull(model, "Model.getInstance()");
        Context context = model.context;
        SharedPreferences prefs = context.getSharedPreferences(filename, 0);
        Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
        // getAll returns the stored object with its stored type, e.g. an Integer after put(key,
        // 10).
        Object value = prefs.getAll().get(key);
        // Writing the default back means later reads of this key find a stored value.
        if(value == null) {
            if (defaultValue != null) {
                value = defaultValue;
                AppLogger.log("DEBUG_LOG", String.format("COULD NOT FIND SAVE FOR KEY [%s], creating save with default value [%s]", Arrays.copyOf(new Object[] {key, defaultValue}, 2)));
                this.saveValue(key, defaultValue, prefs);
            } else {
                value = null;
            }
        }

        return (T) value;
    }

    public final void putToFile(String filename, String key, Object value) {
        if (filename == null) {
            Intrinsics.checkNotNullParameter(filename, "filename");
            throw null;
        }
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        SessionManager model = SessionManager.instance;
        Intrinsics.checkExpressionValueIsNotNull(model, "Model.getInstance()");
        Context context = model.context;
        SharedPreferences prefs = context.getSharedPreferences(filename, 0);
        Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
        this.saveValue(key, value, prefs);
    }

    /**
     * Only Boolean, Float, Integer, Long, String and Set values are stored, and null removes the
     * key. Any other type writes nothing, though the empty edit is still committed. commit
     * finishes the write before returning.
     */
    public final void saveValue(String key, Object value, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value));
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set) value);
        } else if (value == null) {
            editor.remove(key);
        }

        editor.commit();
    }
}
