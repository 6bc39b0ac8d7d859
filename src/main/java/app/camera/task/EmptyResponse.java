/*
 * A NetworkResult that adds no fields or behaviour to its base class.
 */
package app.camera.task;

import app.net.NetworkResult;

public class EmptyResponse extends NetworkResult {

    public EmptyResponse() {

        super();
    }
}
