package app.camera.tasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier installed by UserDataTask on https connections when insecure connections are
 * allowed.
 */
public class UserDataHostnameVerifier implements HostnameVerifier {

    /**
     * Created by a UserDataTask when insecure connections are allowed
     * @param task is ignored
     */
    public UserDataHostnameVerifier(UserDataTask task) {}

    /**
     * Checks the host name with the platform's default host name verifier
     * @param s is the host name being connected to
     * @param sslSession is the session established with the host
     * @return true if the host name matches the session's certificate
     */
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        // Delegates to the platform default, so a host name mismatch is still rejected.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
