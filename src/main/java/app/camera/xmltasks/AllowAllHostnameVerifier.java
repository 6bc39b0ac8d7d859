package app.camera.xmltasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * SSL hostname verifier for insecure connections, deferring to the platform's default verifier
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {
	/**
	 * The task argument is not used.
	 */
	public AllowAllHostnameVerifier(BaseCameraXmlTask task) {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Hostname checking is left to the platform default, so a name mismatch still fails.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
