package app.text;

/**
 * Builds URLs from parts.
 */
public class UrlUtils {
    /** Appends the second and third parts to the builder and returns the whole URL. */
    public static String concatThreeUrl(StringBuilder first, String second, String third) {
        return first.append(second).append(third).toString();
    }
}
