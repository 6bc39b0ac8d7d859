package app.camera.xmltasks;

import app.camera.add.CameraStepForm;
import app.camera.session.CameraEditAction;
import app.ids.StringResources;

import com.fenvotor.android.model.user.UserModel;

public class AddCameraTask extends BaseCameraXmlTask {
	
	public CameraStepForm addPage = null;
	
	/**
	 * The page supplies the context, and the task keeps it so onPostExecute can write results
	 * back.
	 */
	public AddCameraTask(CameraStepForm page, UserModel u) {
		super(page.context,u);
		this.addPage = page;
	}
	
	/** The system calls this to perform work in the UI thread and delivers
	 * the result from doInBackground() */
	@Override
	public void onPostExecute(Object result) {
		if(!isCancelled()) {
			// Cleared first so the page no longer holds this finished task, whatever the result.
			addPage.loadTask = null;
			SupportedCamerasResult r = (SupportedCamerasResult)result;
			// Branches on the enum ordinal, so reordering ResultCode changes which case runs.
			switch (r.getResponseCode().ordinal()) {
			// if we successfully loaded the cameras
			case 1:
				// basically reset with this refreshed data
				addPage.cameraTypes = r.getCameraTypes();
				// An empty list from a successful load leaves ready false.
				addPage.ready = addPage.cameraTypes.size() > 0;
				addPage.onCameraTypesLoaded();
				break;
			case 3:
			case 20:
				// drop the camera types and notify the session
				addPage.cameraTypes.clear();
				addPage.owner.notifyMediaChanged();
				break;
			default:
				// handle the error
				addPage.notifyResponseCode(r.getResponseCode());
			}
			// regardless of the result, proceed to edit the model
			addPage.owner.beginCameraEdit(
					CameraEditAction.ADD);
		}
	}

	
	@Override
	public String getUrlTemplate() {
		return resources.getString(StringResources.api_url_cameras_add_camera_xml);
	}

	@Override
	public String getTaskName() {
		return "GetAddCameraXMLDataTask";
	}

	@Override
	public String getCachePrefix() {
		// Keeps the add screen's cached definition files and version keys apart from the edit
		// screen's.
		return "add_";
	}
	
}
