/*
 * A NetworkResult subtype whose two constructors set nothing and ignore the given camera list.
 */
package app.camera.task;

import app.camera.add.CameraList;
import app.net.NetworkResult;

public class BasicStreamResult extends NetworkResult {

	public BasicStreamResult() {
	}

	public BasicStreamResult(CameraList cameraList) {
	}
}
