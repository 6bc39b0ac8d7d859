package app.camera.task;

import app.net.NetworkTask;

/**
 * A camera snapshot request (CameraModel.nasTask). Callers only hold and cancel it.
 */
public abstract class SnapshotTask extends NetworkTask {
}
