/*
 * Result of adding a camera label, carrying the Label parsed from the reply.
 */
package app.camera.tasks;

import app.camera.add.Label;
import app.net.NetworkResult;

@SuppressWarnings("rawtypes")
public class AddCameraLabelResponse extends NetworkResult {
    public Label label = null;
}
