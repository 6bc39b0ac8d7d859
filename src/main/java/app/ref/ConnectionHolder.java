package app.ref;

import java.net.HttpURLConnection;

/**
 * Holds the http(s) connection Object associated with a request.
 */
public final class ConnectionHolder {

    /**
     * Set to hold a connection Object.
     */
    public HttpURLConnection connection;
}
