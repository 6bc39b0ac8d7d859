/*
 * Network result type for a camera delete that adds nothing of its own.
 */
package app.camera.task;

import app.net.NetworkResult;

public class DeleteCameraResponse extends NetworkResult {

}
