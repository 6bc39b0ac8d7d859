/*
 * Passes each host name check to the platform's default verifier, captured once at construction,
 * so a default set later does not affect an existing instance; the task argument is not kept.
 */
package app.camera.tasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PlatformHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier defaultVerifier;

    public PlatformHostnameVerifier(android.os.AsyncTask<?, ?, ?> task) {
        this.defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
