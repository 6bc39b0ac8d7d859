/*
 * Names five access levels in upper case and parses a name back ignoring case, so "admin" yields
 * ADMIN.
 */
package app.camera.session;

public enum UserAccessLevel {
    OWNER {
        @Override
        public String toString() {
            return "OWNER";
        }
    },
    ADMIN {
        @Override
        public String toString() {
            return "ADMIN";
        }
    },
    OPERATOR {
        @Override
        public String toString() {
            return "OPERATOR";
        }
    },
    VIEWER {
        @Override
        public String toString() {
            return "VIEWER";
        }
    },
    UNKNOWN {
        @Override
        public String toString() {
            return "UNKNOWN";
        }
    },
    ;

    public static UserAccessLevel fromDisplayName(String displayName) {
        int i;
        UserAccessLevel[] values = values();
        int length = values.length;
        for (i = 0; i < length; i++) {
            if (values()[i].toString().equalsIgnoreCase(displayName)) {
                return values()[i];
            }
        }
        // Unlike the sibling lookups, an unmatched or null name falls back to UNKNOWN, so this
        // method never returns null and callers can compare levels directly.
        return UserAccessLevel.UNKNOWN;
    }
}
