/*
 * Hostname verifier that delegates to the default HttpsURLConnection verifier captured when it is
 * constructed. verify returns false when that delegate is null, and otherwise returns the
 * delegate's answer.
 */
package app.camera.tasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@SuppressWarnings("unused")
public class UserRegistrationHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier delegate;

    public UserRegistrationHostnameVerifier(UserRegistrationTask task) {
        this.delegate = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return delegate != null && delegate.verify(hostname, session);
    }

}
