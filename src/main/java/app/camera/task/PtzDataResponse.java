/*
 * Result holder for a Ptz move request that echoes the camera hash and direction, so the receiver
 * can match it to the move it sent.
 */
package app.camera.task;

import app.net.NetworkResult;
import app.camera.session.PtzDirection;

public class PtzDataResponse extends NetworkResult {

    public PtzDirection direction;

    public String cameraHash;

    public PtzDataResponse(String cameraHash, PtzDirection direction) {

        this.cameraHash = cameraHash;

        this.direction = direction;
    }
}
