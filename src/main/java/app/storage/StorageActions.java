/*
 * Turns a JSON array of supported storage action names into three booleans: "mount" or "unmount"
 * sets mounted, "format" sets formatted and "test" sets tested.
 */
package app.storage;

import app.log.AppLogger;

import org.json.JSONArray;

public class StorageActions {
    public boolean mounted = false;
    public boolean formatted = false;
    public boolean tested = false;

    /**
     * A null or empty array leaves all three false. Names are matched case-sensitively and unknown
     * ones are ignored; an element that cannot be read as a string is logged and skipped, and the
     * loop continues.
     */
    public StorageActions(JSONArray actions) {
        if ((actions != null) && (actions.length() > 0)) {
            for (int j = 0; j < actions.length(); ++j) {
                try {
                    String action = actions.getString(j);
                    if (action.equals("mount") || action.equals("unmount")) {
                        mounted = true;
                    } else if (action.equals("format")) {
                        formatted = true;
                    } else if (action.equals("test")) {
                        tested = true;
                    }
                } catch (Exception ex) {
                    AppLogger.log("DEBUG_LOG", ex.getMessage());
                }
            }
        }
    }

    /**
     * Produces the same all-false state as a null array.
     */
    public StorageActions() {
        mounted = false;
        formatted = false;
        tested = false;
    }
}
