package app.log;

/**
 * The name some callers use for AppLogger; its static members are AppLogger's.
 */
public final class Logger extends AppLogger {
    private Logger() {
    }
}
