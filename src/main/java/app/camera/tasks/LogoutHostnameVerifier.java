/*
 * Passes each host name check to the platform's default verifier, read anew on every call; the
 * constructor's task is not kept.
 */
package app.camera.tasks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LogoutHostnameVerifier
implements HostnameVerifier
{
	public LogoutHostnameVerifier( LogoutTask aThis )
	{
	}
	
	@Override
	public boolean verify( String hostname, SSLSession session )
	{
		return HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, session );
	}
}
