/*
 * Result of fetching camera labels, holding the parsed list, which stays null until parsing
 * succeeds.
 */
package app.camera.tasks;

import java.util.List;

import app.camera.add.Label;
import app.net.NetworkResult;

@SuppressWarnings("rawtypes")
public class GetCameraLabelsResponse extends NetworkResult {
    public List<Label> labels = null;
}
