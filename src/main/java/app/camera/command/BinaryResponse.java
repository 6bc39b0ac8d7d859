/*
 * Network result that carries a raw byte array body, stored by setBody.
 */
package app.camera.command;

import app.net.NetworkResult;

public class BinaryResponse extends NetworkResult {

    public byte[] body = null;
    public void setBody(byte[] responseBody) {
        this.body = responseBody;
    }

}
