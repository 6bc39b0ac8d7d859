/*
 * An empty final NetworkResult subtype that adds no state or behaviour.
 */
package app.camera.task;

import app.net.NetworkResult;

public final class DefaultStreamResult extends NetworkResult {

}
