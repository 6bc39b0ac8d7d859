package app.onvif.discovery.scan;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks one host that answered the probe for its serial number (the Amcrest magic box CGI) and
 * hands the reply text to the scanner, keyed by the host's address. A host that does not answer
 * is reported with no text, so the scanner's count of pending replies still goes down.
 */
public class ProbeParseTask extends AsyncTask<Void, Void, String> {

    public static final String SERIAL_URL = "http://%s/cgi-bin/magicBox.cgi?action=getSerialNo";

    public final OnvifScanner scanner;
    public final String ip;

    public ProbeParseTask(OnvifScanner scanner, String ip) {
        this.scanner = scanner;
        this.ip = ip;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(String.format(SERIAL_URL, ip)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String text) {
        scanner.onResponse(text, ip);
    }
}
