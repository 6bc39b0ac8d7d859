/*
 * Starts streams for the first cameras in the sorted camera list, up to a count read from
 * resources, by creating a CameraHashTask for each camera hash. autoStartEnabled makes this a
 * one-time action: a run over a non-empty list clears it, and later calls start streams again only
 * when force is true.
 */
package app.camera.task;

import android.content.Context;

import java.util.ArrayList;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ref.CameraSorter;
import kotlin.jvm.internal.Intrinsics;

public final class CameraAutoStarter {
	public static final CameraAutoStarter instance = new CameraAutoStarter();

	public static boolean autoStartEnabled = true;

	public final void autoStart(boolean force) {
		SessionManager session = SessionManager.instance;
		Intrinsics.checkExpressionValueIsNotNull(session, "Model.getInstance()");
		Context context = session.context;
		Intrinsics.checkExpressionValueIsNotNull(context, "Model.getInstance().context");
		// A count of zero or less turns auto-start off entirely, even when force is true.
		int autoCount = context.getResources().getInteger(Integers.CAMERA_AUTO_START_COUNT);
		if (autoCount > 0) {
			if (autoStartEnabled || force) {
				CameraSorter sorter = CameraSorter.INSTANCE;
				session = SessionManager.instance;
				Intrinsics.checkExpressionValueIsNotNull(session, "Model.getInstance()");
				CameraModel cameraModel = session.devices;
				Intrinsics.checkExpressionValueIsNotNull(cameraModel, "Model.getInstance().cameraModel");
				ArrayList list = sorter.getOrderedCameras(cameraModel.cameraList, null);
				autoStartEnabled = true;
				int count = 0;
				if (list.size() > 0) {
					for (Object o : list) {
						Camera2 camera = (Camera2) o;
						// The loop walks the whole list but stops starting after the limit; with a
						// limit of 2 and five cameras, only the first two get a task.
						if (count < autoCount) {
							++count;
							Intrinsics.checkExpressionValueIsNotNull(camera, "camera");
							String hash = camera.getHash();
							Intrinsics.checkExpressionValueIsNotNull(hash, "camera.cameraHash()");
							// The task starts the stream request itself when it is constructed.
							new CameraHashTask(hash);
						}
					}
					// An empty list leaves the flag true, so the next call tries again without
					// force.
					autoStartEnabled = false;
				}
			}
		}
	}
}
