/*
 * Hostname verifier attached to image connections; verify returns exactly what the platform
 * default HttpsURLConnection verifier returns for the same host and session.
 */
package app.media.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

//----------------------------------------------------------------------------------------------------
//	HOSTNAME VERIFIER
//----------------------------------------------------------------------------------------------------
public class ImageHostnameVerifier implements HostnameVerifier
{
	/**
	 * The task argument is neither stored nor used.
	 */
	public ImageHostnameVerifier(ImageDownloadTask taskIn)
	{
    }

    @Override
    public boolean verify(String arg0, SSLSession sslSession)
    {	//Check host names with the platform verifier
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, sslSession);
    }
}
