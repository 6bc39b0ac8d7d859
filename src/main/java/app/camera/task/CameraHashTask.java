package app.camera.task;

import android.os.AsyncTask;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.session.SessionManager;
import app.log.AppLogger;

/**
 * Pre-starts the stream of one camera, named by its hash, so that it is ready when the camera is
 * opened. CameraAutoStarter only constructs it: the constructor starts the request itself.
 */
public class CameraHashTask extends StreamStarterTask {

	public CameraHashTask(String cameraHash) {
		super(SessionManager.instance.devices, SessionManager.instance.devices.findCameraByToken(cameraHash));
		// A hash that is no longer in the camera list starts nothing.
		if (camera != null) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The result only warms the stream up: model.startTask and the model's pending listeners belong
	 * to the screen that opens a camera, so they are left alone here.
	 */
	@Override
	public void onPostExecute(StreamStartResult result) {
		if (result != null) {
			AppLogger.log(context, "CameraHashTask", "Auto-start " + camera.settings.getHash() + ": " + result.getResponseCode());
		}
	}
}
