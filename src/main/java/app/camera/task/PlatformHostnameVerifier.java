/*
 * Hostname verifier that delegates to the HttpsURLConnection default captured at construction, and
 * rejects every host if that default is null or is itself an instance of this class.
 */
package app.camera.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PlatformHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public PlatformHostnameVerifier(android.os.AsyncTask<?, ?, ?> task) {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (defaultVerifier == null || defaultVerifier instanceof PlatformHostnameVerifier) {
			return false;
		}
		return defaultVerifier.verify(hostname, session);
	}

}
