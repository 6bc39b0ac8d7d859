/*
 * Names the pan, tilt and home moves by lower-case strings and the two zoom moves by upper-case
 * strings, with toString supplying each string. No lookup from a string back to a constant is
 * given, so the strings only flow outward.
 */
package app.camera.session;

public enum PtzDirection {
    UP {
        @Override
        public String toString() {
            return "up";
        }
    },
    DOWN {
        @Override
        public String toString() {
            return "down";
        }
    },
    LEFT {
        @Override
        public String toString() {
            return "left";
        }
    },
    RIGHT {
        @Override
        public String toString() {
            return "right";
        }
    },
    UPLEFT {
        @Override
        public String toString() {
            return "upleft";
        }
    },
    UPRIGHT {
        @Override
        public String toString() {
            return "upright";
        }
    },
    DOWNLEFT {
        @Override
        public String toString() {
            return "downleft";
        }
    },
    DOWNRIGHT {
        @Override
        public String toString() {
            return "downright";
        }
    },
    HOME {
        @Override
        public String toString() {
            return "home";
        }
    },
    /**
     * IN and OUT are upper case, unlike the eight directions and HOME, so any exact string
     * comparison must match the case of each constant.
     */
    IN {
        @Override
        public String toString() {
            return "IN";
        }
    },
    OUT {
        @Override
        public String toString() {
            return "OUT";
        }
    },
}
