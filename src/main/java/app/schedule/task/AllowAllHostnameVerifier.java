package app.schedule.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier class that defers to the platform's default hostname verification.
 *
 * @see HostnameVerifier
 */
public class  AllowAllHostnameVerifier  implements HostnameVerifier
{
  /**
   * The task argument is ignored.
   */
  public AllowAllHostnameVerifier(GetScheduleDataTask task) {}

  @Override
  public boolean verify(String hostname, SSLSession session){ return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);   }

}
