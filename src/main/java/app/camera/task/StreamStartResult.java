package app.camera.task;

import app.camera.add.Camera2;
import app.net.NetworkResult;

/**
 * Result of starting one camera's stream: the response code and the camera it was started for.
 */
public class StreamStartResult extends NetworkResult {
	public Camera2 camera;

	public StreamStartResult(Camera2 camera) {
		this.camera = camera;
	}
}
