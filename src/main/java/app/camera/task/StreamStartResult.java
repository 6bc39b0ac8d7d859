package app.camera.task;

import app.camera.add.Camera2;
import app.net.NetworkResult;

/**
 * The outcome of starting a camera's live stream, with the camera it was started for.
 */
public class StreamStartResult extends NetworkResult {

	public Camera2 camera;

	public StreamStartResult(Camera2 camera) {
		this.camera = camera;
	}
}
