/*
 * Network result that also carries a camera identifier, null until a caller sets it.
 */
package app.camera.task;

import app.net.NetworkResult;

public class CameraResetResult extends NetworkResult {

        public String cameraId = null;
    }
