/*
 * Carries the outcome of a motion-area update: the inherited response code plus the camera id and
 * area list that were sent.
 */
package app.camera.task;

import java.util.ArrayList;

import app.camera.add.JsonMap;
import app.net.NetworkResult;

public class MotionAreasResult extends NetworkResult {
	public String cameraId;
	public ArrayList<JsonMap> areas;
	
	public MotionAreasResult(String id, ArrayList<JsonMap> myAreas) {
		super();
		cameraId = id;
		areas = myAreas;
	}
	
	public MotionAreasResult() {
		super();
	}
	
}
