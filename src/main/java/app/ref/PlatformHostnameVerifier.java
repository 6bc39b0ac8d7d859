/*
 * Checks hostnames by delegating to the platform default HostnameVerifier, shared through
 * INSTANCE. The default is captured once when the class loads, so later changes to it are not
 * seen.
 */
package app.ref;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final PlatformHostnameVerifier INSTANCE;

    public final boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }

    static {
        PlatformHostnameVerifier verifier = new PlatformHostnameVerifier();
        INSTANCE = verifier;
    }
}
