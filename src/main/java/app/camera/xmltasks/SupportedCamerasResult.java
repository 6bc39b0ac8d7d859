/*
 * Adds a list of loaded camera types, starting empty, to a network result; getCameraTypes returns
 * that same list.
 */
package app.camera.xmltasks;

import app.net.NetworkResult;

import com.fenvotor.android.model.camera.field.CameraType;

import java.util.ArrayList;
import java.util.List;

public class SupportedCamerasResult extends NetworkResult {
	
	public List<CameraType> cameraTypes = new ArrayList<CameraType>();
	
	public List<CameraType> getCameraTypes() {
		return cameraTypes;
	}
	
}
