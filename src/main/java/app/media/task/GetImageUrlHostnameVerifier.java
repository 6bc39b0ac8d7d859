/*
 * Hostname check for the image-URL request's HTTPS connection, delegating entirely to the
 * platform's default verifier; the task argument is not stored.
 */
package app.media.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GetImageUrlHostnameVerifier implements HostnameVerifier {

    public GetImageUrlHostnameVerifier(GetImageUrlDataTask task) {
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
