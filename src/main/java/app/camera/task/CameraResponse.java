/*
 * Network result subtype that adds no fields or behavior of its own.
 */
package app.camera.task;

import app.net.NetworkResult;

public class CameraResponse extends NetworkResult {

}
