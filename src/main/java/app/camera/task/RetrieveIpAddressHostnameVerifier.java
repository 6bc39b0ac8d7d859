/*
 * Passes each host name check to the platform's default host name verifier, read anew on every
 * call; the task given to the constructor is not kept.
 */
package app.camera.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RetrieveIpAddressHostnameVerifier implements javax.net.ssl.HostnameVerifier {

    public RetrieveIpAddressHostnameVerifier(RetrieveIpAddressTask task) {
    }

    // Host names are checked by the platform's default verifier
    @Override
    public boolean verify( String host, SSLSession session ) {

        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
