/*
 * Gives the two recording modes upper-case names and looks a mode up from its name ignoring case,
 * so "circular" yields CIRCULAR.
 */
package app.camera.session;

public enum RecordingMode {
    CAPPED {
        @Override
        public String toString() {
            return "CAPPED";
        }
    },
    CIRCULAR {
        @Override
        public String toString() {
            return "CIRCULAR";
        }
    },
    ;

    public static RecordingMode fromDisplayName(String displayName) {
        int i;
        RecordingMode[] values = values();
        int length = values.length;
        for (i = 0; i < length; i++) {
            if (values()[i].toString().equalsIgnoreCase(displayName)) {
                return values()[i];
            }
        }
        // A null or unmatched name returns null rather than a default.
        return null;
    }
}
