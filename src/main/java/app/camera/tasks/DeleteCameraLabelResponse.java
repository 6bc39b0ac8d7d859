/*
 * Result of deleting a camera label, holding the Label that the request targeted.
 */
package app.camera.tasks;

import app.camera.add.Label;
import app.net.NetworkResult;

@SuppressWarnings("rawtypes")
public class DeleteCameraLabelResponse extends NetworkResult {
    public Label label = null;

	public DeleteCameraLabelResponse(Label label) {
		this.label = label;
	}
    
}
