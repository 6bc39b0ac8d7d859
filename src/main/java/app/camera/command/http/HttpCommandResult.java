/*
 * Result of an HTTP command: the response body text and the caller's request code.
 */
package app.camera.command.http;

import app.net.NetworkResult;

public class HttpCommandResult extends NetworkResult {
    public String body = null;
    public int code = 0;
}
