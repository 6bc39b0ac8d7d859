/*
 * Checks TLS hostnames by handing every check to the platform's default HttpsURLConnection
 * hostname verifier; the constructor takes a task but keeps nothing from it.
 */
package app.camera.command;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {

    public AllowAllHostnameVerifier(CameraCommandTask task) {}

    public boolean verify(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

}
