/*
 * Maps the two enabled states to upper-case display names and back, matching names without regard
 * to case, so "enabled" yields ENABLED.
 */
package app.camera.session;

public enum EnabledState {
    DISABLED {
        @Override
        public String toString() {
            return "DISABLED";
        }
    },
    ENABLED {
        @Override
        public String toString() {
            return "ENABLED";
        }
    },
    ;

    public static EnabledState fromDisplayName(String displayName) {
        int i;
        EnabledState[] values = values();
        int length = values.length;
        for (i = 0; i < length; i++) {
            if (values()[i].toString().equalsIgnoreCase(displayName)) {
                return values()[i];
            }
        }
        // A null or unmatched name returns null rather than a default, so callers must check the
        // result.
        return null;
    }
}
