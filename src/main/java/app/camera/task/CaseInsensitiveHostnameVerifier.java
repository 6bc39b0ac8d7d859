/*
 * Hostname verifier that hands every check to the platform's default HTTPS hostname verifier,
 * passing the hostname and session through unchanged.
 */
package app.camera.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CaseInsensitiveHostnameVerifier implements HostnameVerifier {

    public CaseInsensitiveHostnameVerifier(GetCameraDataTask task) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
